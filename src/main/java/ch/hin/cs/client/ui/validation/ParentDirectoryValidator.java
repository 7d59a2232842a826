/*
 * Rejects a path whose parent is missing or not a directory; a bare name such as key.pem has no
 * parent, so the message gets an empty argument.
 */
package ch.hin.cs.client.ui.validation;

import java.io.File;
import java.text.MessageFormat;

import lombok.SneakyThrows;

public class ParentDirectoryValidator extends FileValidator {

	public ParentDirectoryValidator(String message) {
		super(message);
	}

	@Override
	@SneakyThrows
	protected void checkFile(File file) {
		File parentDir = file.getParentFile();
		if (parentDir == null || !parentDir.isDirectory()) {
			throw new ValidationException(MessageFormat.format(getMessage(), parentDir != null ? parentDir.getPath()
					: ""));
		}
	}
}
