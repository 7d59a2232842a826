/*
 * Implements Notifier by writing to the log: errors and plain messages at error level, warnings at
 * warn level and information at info level. Title, message and detail parts are joined with " - ".
 * Methods that need an answer from a user throw ApplicationRuntimeException instead of returning a
 * choice.
 */
package ch.hin.cs.client.application.startup;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.core.service.Notifier;

import java.awt.Component;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Notifier for use when the client is started in headless mode, there is no HIN
 * Client UI here.
 * 
 */
public class LoggingNotifier implements Notifier {
	private static final Logger logger = Logger.getLogger(LoggingNotifier.class);

	@Override
	public void showError(Component parent, String title, Exception exception) {
		// The parent component is ignored; the title is logged as the message together with the
		// exception.
		showError(title, exception);
	}

	@Override
	public void showMessage(String message) {
		// Plain messages are logged at error level, not at info level.
		logger.error(message);
	}

	@Override
	public void showError(String message, Exception exception) {
		logger.error(message, exception);
	}

	public void logInfoPair(String message, String detail) {
		logInfo(joinMessage(message, detail));
	}

	@Override
	public void showError(String message, String detail) {
		logger.error(joinMessage(message, detail));
	}

	@Override
	public void showInfo(Component parent, String title, String message) {
		logInfoPair(title, message);
	}

	@Override
	public void showInfo(Component owner, String title, String message, String errorBody) {
		// For example, title "A", message "B" and errorBody "C" give the info line "A - B - C".
		logInfoPair(title, joinMessage(message, errorBody));
	}

	@Override
	public void showInfo(String title, String message) {
		logInfoPair(title, message);
	}

	@Override
	public int showOptions(Component parent, String question, String headline, String[] options) {
		// LoggingNotifier doesn't support asking questions during headless
		// runtime.
		unsupportedQuestion();
		// Not reached, because unsupportedQuestion always throws.
		return 0;
	}

	@Override
	public void showWarning(String message, String detail) {
		logger.warn(joinMessage(message, detail));
	}

	@Override
	public int confirm(final Component owner, final String question) {
		unsupportedQuestion();
		return 0;
	}

	@Override
	public int confirm(final String title, final String message) {
		unsupportedQuestion();
		return 0;
	}

	@Override
	public int showDialog(Component parent, String message, String choice, String btnValidate, Icon icon,
			String[] options, long duration) {
		unsupportedQuestion();
		return 0;
	}

	private void unsupportedQuestion() {
		throw new ApplicationRuntimeException("Asking questions is not supported for "
				+ "LoggingNotifier!");
	}

	private void logInfo(String message) {
		logger.info(message);
	}

	/**
	 * Plain string concatenation, so a null detail appears as "null".
	 */
	private String joinMessage(String message, String detail) {
		return message + " - " + detail;
	}
}
