/*
 * Rejects a path unless it names an existing regular file, formatting the message with the path;
 * SneakyThrows lets the checked exception leave checkFile.
 */
package ch.hin.cs.client.ui.validation;

import java.io.File;
import java.text.MessageFormat;

import lombok.SneakyThrows;

public class FileExistsValidator extends FileValidator {

	public FileExistsValidator(String message) {
		super(message);
	}

	@Override
	@SneakyThrows
	protected void checkFile(File file) {
		if (!file.isFile()) {
			throw new ValidationException(MessageFormat.format(getMessage(), file.getPath()));
		}
	}
}
