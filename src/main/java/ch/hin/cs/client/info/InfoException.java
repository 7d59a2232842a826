/*
 * Checked exception for failures fetching or parsing info messages.
 */
package ch.hin.cs.client.info;

public class InfoException extends Exception {

	public InfoException(String message) {
		super(message);
	}

	public InfoException(String message, Throwable e) {
		super(message, e);
	}

}
