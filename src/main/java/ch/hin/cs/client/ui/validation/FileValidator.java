/*
 * Shared path checks: a null or empty path fails with the message formatted by that path, and any
 * other path is handed to checkFile as a File.
 */
package ch.hin.cs.client.ui.validation;

import java.io.File;
import java.text.MessageFormat;

public abstract class FileValidator extends AbstractValidator<String> {

	private String message;

	public FileValidator(String message) {
		this.message = message;
	}

	protected String getMessage() {
		return message;
	}

	@Override
	protected final void doValidate(String filePath) throws ValidationException {
		if (filePath == null || filePath.length() == 0) {
			throw new ValidationException(MessageFormat.format(message, filePath));
		}

		checkFile(new File(filePath));
	}

	protected abstract void checkFile(File file);
}
