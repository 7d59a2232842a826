/*
 * Checked exception for failures starting an external process, with an optional cause.
 */
package ch.hin.cs.client.archive;

public class ProcessException extends Exception {

	public ProcessException(String message) {
		super(message);
	}

	public ProcessException(String message, Throwable e) {
		super(message, e);
	}
}
