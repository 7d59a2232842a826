/*
 * Accepts a string only if all of it matches the regex compiled once in the constructor; otherwise
 * it fails with the fixed message.
 */
package ch.hin.cs.client.ui.validation;

import java.util.regex.Pattern;

public class PatternValidator extends AbstractValidator<String> {

	private String message;
	private Pattern pattern;

	public PatternValidator(String regex, String message) {
		pattern = Pattern.compile(regex);
		this.message = message;
	}

	@Override
	protected void doValidate(String input) throws ValidationException {
		if (!pattern.matcher(input).matches()) {
			throw new ValidationException(message);
		}
	}
}
