package ch.hin.cs.client.environment;

/**
 * The engine flag of the running client, set from the command line key eng.enabled.
 */
public final class Environment {

	private static volatile boolean engineEnabled;

	private Environment() {
	}

	public static void enableEngine(boolean enabled) {
		engineEnabled = enabled;
	}

	public static boolean isEnabled() {
		return engineEnabled;
	}

	/**
	 * The engine flag also marks a development run.
	 */
	public static boolean isDevelopment() {
		return engineEnabled;
	}

	/**
	 * An engine run is shown as a test environment.
	 */
	public static boolean isTestEnvironment() {
		return engineEnabled;
	}

	/**
	 * No setting makes the client silent; tray notifications are always shown.
	 */
	public static boolean isSilentMode() {
		return false;
	}
}
