package ch.hin.cs.client.core.service;

import ch.hin.cs.client.archive.ProcessException;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.ui.desktop.DesktopOpener;

import java.io.File;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Restarts the client by starting its launcher, which lies in the content directory
 * (content.directory.path), and exiting. The shutdown hooks run on exit.
 */
public class ShutdownHandlerImpl implements ShutdownHandler {

	private static final Logger logger = Logger.getLogger(ShutdownHandlerImpl.class);

	private final Configuration configuration;
	private final String launcherPath;
	private final String adminLauncherName;
	private final ProcessRunner processRunner;
	private volatile boolean exitRequested;

	public ShutdownHandlerImpl(Configuration configuration, String launcherPath, String adminLauncherName,
			Notifier notifier, ProcessRunner processRunner, DesktopOpener desktop) {
		this.configuration = configuration;
		this.launcherPath = launcherPath;
		this.adminLauncherName = adminLauncherName;
		this.processRunner = processRunner;
	}

	@Override
	public boolean isShutdownEnabled() {
		return adminLauncherName != null;
	}

	@Override
	public void setExitRequested(boolean exitRequested) {
		this.exitRequested = exitRequested;
		if (exitRequested) {
			logger.info("Exit requested, exiting");
			System.exit(0);
		}
	}

	@Override
	public void restart(boolean admin, String... arguments) {
		launchAndExit(admin ? adminLauncherName : launcherPath, arguments);
	}

	@Override
	public void shutdown(boolean restart, String... arguments) {
		launchAndExit(restart ? launcherPath : adminLauncherName, arguments);
	}

	private void launchAndExit(String launcherName, String... arguments) {
		File launcher = null;
		if (launcherName != null) {
			launcher = new File(configuration.getString("content.directory.path"), launcherName).getAbsoluteFile();
		}
		if (launcher == null || !launcher.isFile()) {
			throw new LauncherNotFoundException("The launcher " + launcher + " does not exist");
		}
		logger.info("Starting " + launcher + " " + Arrays.toString(arguments) + " and exiting");
		try {
			processRunner.execute(launcher.getPath(), launcher.getParentFile(), arguments);
		} catch (ProcessException ex) {
			throw new ShutdownException("Could not start the launcher " + launcher, ex);
		}
		System.exit(0);
	}
}
