package ch.hin.cs.client.core.service;

import java.awt.Component;

import javax.swing.Icon;

/**
 * Tells the user about errors and information and asks questions. The GUI shows dialogs, the
 * headless client logs.
 */
public interface Notifier {

	void showError(Component parent, String textKey, Exception e);

	void showMessage(String messageKey);

	void showError(String textKey, Exception e);

	void showError(String headingKey, String textKey);

	void showInfo(Component parent, String titleKey, String textKey);

	void showInfo(Component parent, String titleKey, String headingKey, String textKey);

	void showInfo(String titleKey, String textKey);

	/**
	 * Returns the index of the chosen answer, or -1.
	 */
	int showOptions(Component parent, String headingKey, String textKey, String[] answerKeys);

	void showWarning(String titleKey, String textKey);

	/**
	 * Returns 0 for yes, 1 for no, -1 when closed.
	 */
	int confirm(Component parent, String textKey);

	int confirm(String title, String textKey);

	/**
	 * Returns the index of the chosen answer, or -1. A positive duration closes the dialog after
	 * that many milliseconds.
	 */
	int showDialog(Component parent, String titleKey, String headingKey, String textKey, Icon icon,
			String[] answerKeys, long milliseconds);
}
