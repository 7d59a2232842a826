package ch.hin.cs.client.core.service;

/**
 * The client could not be shut down or restarted.
 */
public class ShutdownException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ShutdownException(String message) {
		super(message);
	}

	public ShutdownException(String message, Throwable cause) {
		super(message, cause);
	}
}
