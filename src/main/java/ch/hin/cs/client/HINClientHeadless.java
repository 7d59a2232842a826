package ch.hin.cs.client;

/**
 * Starts the client in a headless mode, without UI.
 * It behaves like {@link ch.hin.cs.client.HINClient#main(String[])},
 * with the {@code headless} parameter put in front of the given parameters.
 */
public final class HINClientHeadless {

	private HINClientHeadless()  {
		// no instances
	}

	/**
	 * Starts the HIN client in headless mode, i.e., with no UI.
	 *
	 * @param args the command line parameters.
	 */
	public static void main(final String[] args) {
		// Shifts the arguments behind a leading "headless", e.g. {"a","b"} becomes
		// {"headless","a","b"}.
		String[] adaptedArgs = new String[args.length + 1];
		adaptedArgs[0] = "headless";
		for (int i = 0; i < args.length; i++) {
			adaptedArgs[i + 1] = args[i];
		}
		HINClient.main(adaptedArgs);
	}
}
