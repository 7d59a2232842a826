/*
 * Decides at startup whether a newer installed client should take over, and if so starts it and
 * exits this one. checkForUpgrades returns early without a configuration or when the
 * "dontsearchforupgrades" argument is given. Otherwise it asks UpgradeFinder for candidates, picks
 * the highest version and compares it with the running version read through VersionProvider. Only
 * a strictly newer upgrade is launched: its launcher runs in its own directory, with the marker
 * argument placed before the original arguments and HIN_CLIENT_JAVA_HOME set to this JVM's
 * java.home. After that, System.exit(0) ends the current process.
 */
package ch.hin.cs.client.upgrade;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.archive.ProcessException;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 *
 * Launches a new HIN Client upgrade, if one is found.
 *
 */
public class UpgradeLauncher {
	private static final Logger log = Logger.getLogger(UpgradeLauncher.class);
	private Configuration configuration;
	private Platform application;
	private ProcessRunner processLauncher;

	public UpgradeLauncher(Platform aApplication, Configuration aConfiguration) {
		application = aApplication;
		configuration = aConfiguration;
		processLauncher = new ProcessRunner();
	}

	/**
	 * Checks whether a new HIN Client version is available. If yes, launches
	 * it.
	 * <p>
	 * After launching an upgrade, calls {@link System#exit(int)} so that the
	 * application quits.
	 *
	 * @param arguments The command line arguments.
	 */
	public void checkForUpgrades(String[] arguments) {
		if (configuration == null) {
			log.warn("The configuration is missing");
			return;
		}
		if (hasSkipUpgradeParam(arguments)) {
			if (log.isDebugEnabled()) {
				log.debug("Not searching for upgrades because the command line parameter \"dontsearchforupgrades\" has been found");
			}
			return;
		}
		List<UpgradeInfo> upgrades = new UpgradeFinder(application, configuration).findUpgrades();
		if (upgrades.isEmpty()) {
			log.debug("No upgrade found");
		} else {
			UpgradeInfo newestVersion = newestUpgrade(upgrades);
			Version applicationVersion = getRunningVersion();
			// An unparsable running version skips launching altogether.
			if (applicationVersion != null) {
				launchIfNewer(applicationVersion, newestVersion, arguments);
			}
		}
	}

	private boolean hasSkipUpgradeParam(String[] arguments) {
		for (String arg : arguments) {
			if ("dontsearchforupgrades".equals(arg)) {
				return true;
			}
		}
		return false;
	}

	private void launchIfNewer(Version applicationVersion, UpgradeInfo upgrade,
	        String[] arguments) {
		Version upgradeVersion = upgrade.getVersion();
		// Positive means the upgrade is newer; equal or older versions are only logged at debug
		// level.
		int diff = upgradeVersion.compare(applicationVersion);
		if (diff > 0) {
			launchUpgrade(applicationVersion, upgrade, arguments);
		} else if (diff == 0) {
			if (log.isDebugEnabled()) {
				String message = "The upgrade version number ({1}) is the same as the version number of the running client ({0})";
				log.debug(MessageFormat.format(message, applicationVersion,
				        upgradeVersion));
			}
		} else {
			if (log.isDebugEnabled()) {
				String errorMsg = "The upgrade version number ({1}) is older than the version number of the running client ({0})";
				log.debug(MessageFormat.format(errorMsg, applicationVersion,
				        upgradeVersion));
			}
		}
	}

	private void launchUpgrade(Version applicationVersion,
			UpgradeInfo upgrade, String[] arguments) {
		Version upgradeVersion = upgrade.getVersion();
		if (log.isDebugEnabled()) {
			log.debug("Found an upgrade (version " + upgradeVersion
			        + ") that is newer than the currently running client"
			        + " (version " + applicationVersion + ")");
		}
		File launcher = upgrade.getLauncher().getAbsoluteFile();
		if (log.isDebugEnabled()) {
			log.debug("Running launcher " + launcher);
		}
		startUpgrade(launcher, arguments);
	}

	private void startUpgrade(File launcher, String[] arguments) {
		// Capacity covers the launcher path and the marker on top of the passed arguments.
		List<String> processParameters = new ArrayList<String>(arguments.length + 2);
		processParameters.add(launcher.getAbsolutePath());
		// The marker makes a client running this code return early from checkForUpgrades instead
		// of searching and relaunching again.
		processParameters.add("dontsearchforupgrades");
		for (String arg : arguments) {
			processParameters.add(arg);
		}

		Map<String, String> env = new HashMap<String, String>();
		env.put("HIN_CLIENT_JAVA_HOME", System.getProperty("java.home"));

		try {
			Process newClient = processLauncher.startProcess(processParameters,
			        launcher.getParentFile(), env);
			// Output is forwarded only when an argument is exactly "clientapiport" or
			// "-clientapiport"; "-clientapiport=1234" as one argument does not match.
			if (hasClientApiPort(processParameters)) {
				redirectOutput(newClient);
			}
			// Reached only after a successful start and any output copy; a ProcessException skips
			// it, so the current client keeps running.
			System.exit(0);
		} catch (ProcessException e) {
			log.error("Could not start the upgraded client", e);
		}
	}

	private void redirectOutput(Process newClient) {
		InputStream stdout = newClient.getInputStream();
		try {
			IoUtils.copyStream(stdout, System.out);
		} catch (IOException e) {
			log.error("Caught IOException while redirecting stdout", e);
		}
	}

	private boolean hasClientApiPort(List<String> processParameters) {
		boolean hasParam = processParameters.contains("clientapiport")
	        || processParameters.contains("-clientapiport");
		return hasParam;
	}

	/**
	 * Gives the version used by the running HIN Client.
	 *
	 * @return the version if known, null if the version number has an
	 *         invalid format.
	 */
	private Version getRunningVersion() {
		Version parsedVersion = null;
		String version = new VersionProvider(configuration).getConfigurationService().getValue();
		try {
			parsedVersion = new Version(version);
		} catch (IllegalArgumentException e) {
			log.warn("Invalid version number of running client: " + version, e);
		}
		return parsedVersion;
	}

	/**
	 * Ties keep the first candidate, and findUpgrades lists all-users upgrades before current-user
	 * ones, so with two copies of 2.1 the all-users one wins. Returns null only for an empty
	 * collection, which the caller rules out.
	 */
	private UpgradeInfo newestUpgrade(Collection<UpgradeInfo> upgrades) {
		UpgradeInfo newest = null;
		for (UpgradeInfo upgrade : upgrades) {
			if (newest == null) {
				newest = upgrade;
			} else if (upgrade.getVersion().compare(newest.getVersion()) > 0) {
				newest = upgrade;
			}
		}
		return newest;
	}
}
