/*
 * Accepts a decimal integer string from min to max inclusive. Text that does not parse, including
 * null, or that lies outside the range fails with the message formatted with min as {0} and max as
 * {1}.
 */
package ch.hin.cs.client.ui.validation;

import java.text.MessageFormat;

public class RangeValidator extends AbstractValidator<String> {

	private int min;
	private int max;
	private String message;

	public RangeValidator(int min, int max, String message) {
		this.min = min;
		this.max = max;
		this.message = message;
	}

	@Override
	public void doValidate(String value) throws ValidationException {
		try {
			long longValue = Long.parseLong(value);
			if (longValue < min || longValue > max) {
				fail();
			}
		} catch (NumberFormatException ex) {
			fail();
		}
	}

	private void fail() throws ValidationException {
		throw new ValidationException(MessageFormat.format(message, min, max));
	}

}
