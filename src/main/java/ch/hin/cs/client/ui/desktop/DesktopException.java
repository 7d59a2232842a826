/*
 * Checked exception that the desktop openers throw, optionally wrapping the underlying cause.
 */
package ch.hin.cs.client.ui.desktop;

public class DesktopException extends Exception {

	public DesktopException(String message) {
		super(message);
	}

	public DesktopException(String message, Throwable cause) {
		super(message, cause);
	}

}
