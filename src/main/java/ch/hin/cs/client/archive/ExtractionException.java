/*
 * Checked exception for extraction failures, with a message and an optional cause.
 */
package ch.hin.cs.client.archive;

public class ExtractionException extends Exception {

	public ExtractionException(String message) {
		super(message);
	}

	public ExtractionException(String message, Throwable e) {
		super(message, e);
	}
}
