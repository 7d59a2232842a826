/*
 * On macOS only, runs an external helper program, found by a system property or in the working
 * directory, and waits for it to exit. A missing helper, a start failure, an interruption or a
 * nonzero exit code is only logged, so the caller never sees an error.
 */
package ch.hin.cs.client.ui.window;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class MacWindowHelper {

	private static final Logger logger = Logger.getLogger(MacWindowHelper.class);
	/**
	 * Decided once at class load from os.name; for example, Mac OS X lowercased contains mac.
	 */
	private static final boolean onMac = detectMac();

	private MacWindowHelper() {
	}

	private static boolean detectMac() {
		String osName = System.getProperty("os.name");
		return osName != null && osName.toLowerCase().contains("mac");
	}

	public static void launchHelper() {
		if (!onMac) {
			return;
		}

		final File helper = getHelperFile();
		if (!helper.exists()) {
			logger.error("The window helper tool does not exist: " + helper.getAbsolutePath());
			return;
		}
		runHelper(helper.getAbsolutePath());
	}

	private static File getHelperFile() {
		String helperLocation = System.getProperty("windowhelper.osx.path");
		if (helperLocation != null) {
			return new File(helperLocation);
		}
		String appLocation = System.getProperty("user.dir");
		return new File(appLocation, "WindowHelper");
	}

	private static void runHelper(String path) {
		List<String> cmd = new ArrayList<String>();
		cmd.add(path);
		ProcessBuilder pb = new ProcessBuilder(cmd);

		try {
			Process process = pb.start();
			// Blocks the calling thread until the helper exits.
			int exitCode = process.waitFor();
			if (exitCode != 0) {
				logger.error("The window helper tool has failed. Exit code: " + exitCode);
			}
		} catch (IOException e) {
			logger.error(e);
		} catch (InterruptedException e) {
			logger.error(e);
		}
	}

}
