package ch.hin.cs.client.core.service;

/**
 * The launcher to restart the client with does not exist.
 */
public class LauncherNotFoundException extends ShutdownException {

	private static final long serialVersionUID = 1L;

	public LauncherNotFoundException(String message) {
		super(message);
	}
}
