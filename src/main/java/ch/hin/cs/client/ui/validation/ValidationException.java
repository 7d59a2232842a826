/*
 * Checked exception carrying the message of a failed validation check.
 */
package ch.hin.cs.client.ui.validation;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
