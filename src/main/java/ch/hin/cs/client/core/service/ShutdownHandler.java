package ch.hin.cs.client.core.service;

/**
 * Ends or restarts the running client through its launchers.
 */
public interface ShutdownHandler {

	/**
	 * True when the platform has an admin launcher that {@link #shutdown} can hand over to.
	 */
	boolean isShutdownEnabled();

	/**
	 * Marks that the user asked the client to exit; with true the client ends (the shutdown hooks run).
	 */
	void setExitRequested(boolean exitRequested);

	/**
	 * Starts the client launcher (the admin launcher when admin is set) with the given arguments
	 * and ends this client.
	 *
	 * @throws LauncherNotFoundException if the launcher does not exist
	 * @throws ShutdownException if the launcher cannot be started
	 */
	void restart(boolean admin, String... arguments);

	/**
	 * Ends this client and starts the admin launcher with the given arguments, e.g. to install an
	 * upgrade for all users. With restart set, the client launcher is started instead.
	 *
	 * @throws LauncherNotFoundException if the launcher does not exist
	 * @throws ShutdownException if the launcher cannot be started
	 */
	void shutdown(boolean restart, String... arguments);
}
