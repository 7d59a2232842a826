/*
 * On Windows only, passes the native handle of an AWT window to an external helper program and
 * waits for it. The helper is found by a system property or as WindowHelper.exe in the working
 * directory. Every failure is logged rather than thrown.
 */
package ch.hin.cs.client.ui.window;

import ch.hin.cs.server.service.NativeLoader;

import com.sun.jna.Native;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public final class WindowsWindowHelper {

	private static final Logger logger = Logger.getLogger(WindowsWindowHelper.class);
	private static final boolean onWindows = detectWindows();

	private WindowsWindowHelper() {
	}

	private static boolean detectWindows() {
		String osName = System.getProperty("os.name");
		return osName != null && osName.toLowerCase().contains("windows");
	}

	public static void applyToWindow(Window window) {
		if (!onWindows) {
			return;
		}

		final File helper = getHelperFile();
		if (!helper.exists()) {
			logger.error("The window helper tool does not exist: " + helper.getAbsolutePath());
			return;
		}
		runHelper(helper.getAbsolutePath(), window);
	}

	private static File getHelperFile() {
		String helperLocation = System.getProperty("windowhelper.windows.path");
		if (helperLocation != null) {
			return new File(helperLocation);
		}
		String appLocation = System.getProperty("user.dir");
		return new File(appLocation, "WindowHelper.exe");
	}

	private static void runHelper(String path, Window window) {
		// A window that is not displayable has no native handle to pass, so the helper is skipped.
		if (!window.isDisplayable()) {
			logger.error("The window is not displayable: " + window);
			return;
		}

		// The NativeLoader call comes before JNA is used to read the window's handle.
		NativeLoader.load();
		long hwnd = Native.getComponentID(window);
		List<String> command = new ArrayList<String>();
		command.add(path);
		// The handle goes to the helper as its single decimal argument.
		command.add(Long.toString(hwnd));
		ProcessBuilder pb = new ProcessBuilder(command);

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
