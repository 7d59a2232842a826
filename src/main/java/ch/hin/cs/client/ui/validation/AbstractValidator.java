/*
 * Base for validators: subclasses supply doValidate, which throws on bad input, and validate
 * records the outcome and tells every registered listener. An optional validator always counts as
 * valid and swallows its failure.
 */
package ch.hin.cs.client.ui.validation;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractValidator<T> implements Validator<T> {

	/**
	 * Starts false, so the validator reports invalid until a validation succeeds, unless it is
	 * optional.
	 */
	private boolean valid = false;
	private boolean optional = false;
	private Collection<ValidationListener> listeners = new ArrayList<ValidationListener>();

	@Override
	public void addListener(ValidationListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(ValidationListener listener) {
		listeners.remove(listener);
	}

	protected void notifyListeners(boolean valid) {
		for (ValidationListener listener : listeners) {
			listener.validationPerformed(valid);
		}
	}

	@Override
	public void validate(T value) throws ValidationException {

		try {
			doValidate(value);
			valid = true;
		} catch (ValidationException e) {
			valid = false;
			if (!optional) {
				throw e;
			}
		} finally {
			// Listeners hear the result in every case, including when the exception is rethrown.
			notifyListeners(isValid());
		}
	}

	@Override
	public boolean isValid() {
		return valid || optional;
	}

	protected abstract void doValidate(T value) throws ValidationException;

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

}
