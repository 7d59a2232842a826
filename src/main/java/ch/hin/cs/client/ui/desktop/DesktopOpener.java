package ch.hin.cs.client.ui.desktop;

import java.io.File;
import java.net.URI;

/**
 * Opens URLs and files with the platform's default applications. Every failure, including a null
 * argument, is reported as DesktopException.
 */
public interface DesktopOpener {

	/**
	 * Launches the default browser to display the URL.
	 * 
	 * @param url
	 *            the URL to display in the browser
	 *
	 * @throws DesktopException
	 */
	void browse(String url) throws DesktopException;

	/**
	 * Launches the default browser to display a {@code URI}.
	 * 
	 * @param uri
	 *            the URI to be displayed in the user default browser
	 *
	 * @throws DesktopException
	 */
	void browse(URI uri) throws DesktopException;

	/**
	 * Launches the associated application to open the file. If the specified
	 * file is a directory, the file manager of the current platform is launched
	 * to open it.
	 * 
	 * @param file
	 *            the file to be opened with the associated application
	 *
	 * @throws DesktopException
	 */
	void open(File file) throws DesktopException;

}
