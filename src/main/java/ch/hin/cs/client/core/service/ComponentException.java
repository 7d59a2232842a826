package ch.hin.cs.client.core.service;

/**
 * A component could not be started, stopped or restarted.
 */
public class ComponentException extends Exception {

	private static final long serialVersionUID = 1L;

	public ComponentException(String message) {
		super(message);
	}

	public ComponentException(String message, Throwable cause) {
		super(message, cause);
	}
}
