package ch.hin.cs.client.ui.controller;

import java.awt.Component;

/**
 * Asks the user whether an existing file may be replaced.
 */
public interface OverwriteConfirmation
{

	/**
	 * Method which will ask if the file should be overwritten.
	 * 
	 * @param fileName
	 *            the filename of the overwritten file
	 * @param parent
	 *            the parent of the dialog
	 * @return true if the file should be overwritten
	 */
	boolean confirm(String fileName, Component parent);
}
