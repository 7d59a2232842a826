/*
 * Contract for a validator that checks a value, remembers validity and notifies listeners.
 */
package ch.hin.cs.client.ui.validation;

public interface Validator<T> {

	void addListener(ValidationListener listener);

	void removeListener(ValidationListener listener);

	void validate(T value) throws ValidationException;

	boolean isValid();
}
