/*
 * Combines validators by listening to each one. After every child validation, and whenever a child
 * is added, it recomputes whether all of them, or with matchAny any of them, are valid. It cannot
 * validate a value itself, since doValidate always throws.
 */
package ch.hin.cs.client.ui.validation;

import ch.hin.common.exception.ApplicationRuntimeException;

import java.util.ArrayList;
import java.util.List;

public class CompositeValidator extends AbstractValidator<Object> implements ValidationListener {

	private List<Validator<?>> validators = new ArrayList<Validator<?>>();
	private boolean matchAny;
	private boolean valid;

	public void addValidator(Validator<?> validator) {
		validators.add(validator);
		validator.addListener(this);
		recompute();
	}

	@Override
	public boolean isValid() {
		return valid || super.isValid();
	}

	@Override
	public void doValidate(Object value) {
		throw new ApplicationRuntimeException("Unsupported operation");
	}

	@Override
	public void validationPerformed(boolean valid) {
		recompute();
	}

	/**
	 * With no children, the all-mode result is true and the any-mode result is false. In either
	 * mode the result is stored and pushed to this validator's own listeners.
	 */
	private void recompute() {
		if (matchAny) {
			boolean result = false;
			for (Validator validator : validators) {
				result |= validator.isValid();
			}
			valid = result;
			notifyListeners(result);
		} else {
			boolean result = true;
			for (Validator validator : validators) {
				result &= validator.isValid();
			}
			valid = result;
			notifyListeners(result);
		}
	}
}
