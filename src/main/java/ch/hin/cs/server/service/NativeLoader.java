package ch.hin.cs.server.service;

import com.sun.jna.Native;

/**
 * Loads the native support once per JVM. On Windows this is the JNA dispatch library that the
 * WinAPI bindings and the window helper need; on other systems nothing is loaded.
 */
public final class NativeLoader {

	private static boolean loaded;

	private NativeLoader() {
	}

	/**
	 * Safe to call any number of times and from any thread; only the first call does the work.
	 */
	public static synchronized void load() {
		if (loaded) {
			return;
		}
		loaded = true;
		String osName = System.getProperty("os.name");
		if (osName != null && osName.toLowerCase().contains("windows")) {
			// Initializing the Native class extracts and loads the dispatch library.
			Native.getDefaultStringEncoding();
		}
	}
}
