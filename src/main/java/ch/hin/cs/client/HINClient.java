package ch.hin.cs.client;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.application.platforms.PlatformFactory;
import ch.hin.cs.client.application.startup.Launcher;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.lock.InstanceLock;
import ch.hin.cs.client.upgrade.UpgradeLauncher;
import ch.hin.cs.server.common.HttpHeaderConfig;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Provides the main entry point for the HIN client application. Note that
 * other entry points exists, for example {@link HINClientHeadless} and {@link HINClientService}.
 */
public final class HINClient {

	private static final Logger logger = Logger.getLogger(HINClient.class);

	private HINClient(){
		// no instances
	}

	static {
		// Runs once when the class is loaded, before main and before any other static use of this
		// class.
		HttpHeaderConfig.allowRestrictedHeaders();
	}
	/**
	 * Starts the HIN client.
	 *
	 * @param args the command line parameters.
	 */
	public static void main(final String[] args) {
		logger.info("Starting HIN Client on " + new Date());
		final CommandLineConfiguration configuration = new CommandLineConfiguration(args);
		applyDebugLogging(configuration);
		applyEngineSetting(configuration);

		// The upgrade check runs before the instance-lock test, so it also runs in a second
		// instance that is about to exit.
		checkForUpgrades(args);

		final Launcher launcher = new Launcher();
		// The lock test is evaluated first, so the lock is always attempted. A second instance
		// only keeps running when the command line requests the client API; otherwise it exits
		// with status 0.
		if (isAnotherInstanceRunning() && !launcher.isClientApiRequested(configuration)) {
			logger.info("Another instance of this application is already running");
			System.exit(0);
		}

		launcher.start(configuration);
	}

	private static void checkForUpgrades(String[] args) {
		Platform platform = new PlatformFactory().createPlatform();
		PropertiesConfiguration systemConfiguration =
				new PropertiesConfiguration("hinclient.system.properties");
		PropertiesConfiguration basedirConfiguration =
				new PropertiesConfiguration("hinclient.basedir.properties");
		LayeredConfiguration layeredConfiguration =
				new LayeredConfiguration(systemConfiguration, false, false);
		Configuration configuration =
				new LayeredConfiguration(
						basedirConfiguration,
						layeredConfiguration,
						false,
						false);
		// A failed load is only logged. The upgrade launcher then gets a null configuration
		// instead of the start being aborted.
		try {
			configuration.load();
		} catch (ConfigurationException e) {
			logger.error("Could not load the configuration", e);
			configuration = null;
		}

		new UpgradeLauncher(platform, configuration).checkForUpgrades(args);
	}

	/**
	 * Returns whether another instance of the HIN client is running on the local machine.
	 * The method is meant to be invoked from a main method and, if it returns {@code true},
	 * behave accordingly (this means exit the application).
	 *
	 * @return {@code true} iff the instance lock could not be acquired.
	 */
	private static boolean isAnotherInstanceRunning() {
		return !new InstanceLock("hinclient").isLocked();
	}

	/**
	 * Applys the <code>log.debug</code> configuration to the logging.
	 *
	 * @param cfg The client configuration.
	 */
	private static final void applyDebugLogging(final Configuration cfg) {
		// Only an explicit true raises the root logger to DEBUG; an absent key counts as false and
		// leaves the level unchanged.
		if (cfg.getBoolean("log.debug", false)) {
			LogManager.getRootLogger().setLevel(Level.DEBUG);
		}
	}

	private static final void applyEngineSetting(final Configuration cfg) {
		if (cfg.getBoolean("eng.enabled", false)) {
			Environment.enableEngine(true);
		}
	}
}
