package ch.hin.cs.client.upgrade;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 *
 * Searches upgrades of the HIN Client.
 *
 */
public class UpgradeFinder {
	private static final Logger log = Logger.getLogger(UpgradeFinder.class);

	private Configuration configuration;
	private Platform application;
	private String launcherName;

	public UpgradeFinder(Platform aApplication, Configuration aConfiguration) {
		application = aApplication;
		configuration = aConfiguration;
		// The launcher path is resolved relative to each version directory. A null path disables
		// the upgrade search entirely.
		launcherName = aApplication.getLauncherPath();
	}

	/**
	 * Returns the client upgrades which are available. An upgrade is valid
	 * if its directory contains the launcher and is named after a valid
	 * version number.
	 *
	 * @return the valid upgrades which have been found
	 */
	public List<UpgradeInfo> findUpgrades() {
		List<UpgradeInfo> versions = new ArrayList<UpgradeInfo>();
		// if no launcher is found we assume that this platform does not use
		// launchers
		if (launcherName == null) {
			log.info("Not searching upgrades because the current platform does not support launchers");
		} else {
			// Both locations are scanned and merged, ALL_USERS first. The same version may appear
			// twice. Picking one is left to UpgradeLauncher.
			File allUsersDir = new File(getContentDirectory(), "versions");
			versions.addAll(scanDirectory(allUsersDir, UpgradeScope.ALL_USERS));
			File currentUserDir = application.getInstallFile("versions");
			versions.addAll(scanDirectory(currentUserDir,
			        UpgradeScope.CURRENT_USER));
		}
		return versions;
	}

	private List<UpgradeInfo> scanDirectory(File targetDirectory,
			UpgradeScope scope) {
		// A missing location, or one that is not a directory, yields an empty list rather than an
		// error.
		if (targetDirectory.isDirectory()) {
			return listVersionDirs(targetDirectory, scope);
		} else {
			String path = targetDirectory.getAbsolutePath();
			log.info("The upgrade directory " + path + " does not exist");
		}
		return Collections.emptyList();
	}

	private List<UpgradeInfo> listVersionDirs(File parentDirectory,
			UpgradeScope scope) {
		ArrayList<UpgradeInfo> launchers = new ArrayList<UpgradeInfo>();
		// listFiles returns null on an I/O error, and that is treated as no upgrades.
		File[] files = parentDirectory.listFiles(new DirectoryFilter());
		if (files != null) {
			for (File dir : files) {
				if (dir.isDirectory()) {
					addUpgrade(launchers, dir, scope);
				}
			}
		}
		return launchers;
	}

	/**
	 * A directory counts only if the launcher exists under it as a regular file and its name
	 * parses as a Version. Failing either check only logs a warning, so one bad entry never stops
	 * the scan.
	 */
	private void addUpgrade(List<UpgradeInfo> launchers, File upgradeDirectory,
	        UpgradeScope scope) {
		File launcherFile = new File(upgradeDirectory, launcherName);
		if (launcherFile.isFile()) {
			Version version = parseVersion(upgradeDirectory);
			if (version != null) {
				launchers.add(new UpgradeInfo(version, upgradeDirectory,
				        launcherFile, scope));
			} else {
				log.warn("Invalid upgrade directory name (invalid version number): "
				        + upgradeDirectory);
			}
		} else {
			log.warn("Invalid upgrade directory (launcher not found): "
			        + upgradeDirectory);
		}
	}

	/**
	 * Parses the version string from the directory name.
	 * <p>
	 * The directory must be named after the version number.
	 *
	 * @return the version, or null if the name is not a valid version number
	 */
	private Version parseVersion(File directory) {
		// Returns null instead of throwing, so an invalid name is skipped by the caller.
		Version version = null;
		String name = directory.getName();
		try {
			version = new Version(name);
		} catch (IllegalArgumentException e) {
			if (log.isDebugEnabled()) {
				log.debug("Invalid version number: " + name, e);
			}
		}
		return version;
	}

	private String getContentDirectory() {
		String ret = configuration.getString("content.directory.path");
		return ret;
	}

	private static final class DirectoryFilter implements FileFilter {

		@Override
		public boolean accept(File pathname) {
			return pathname.isDirectory();
		}

	}
}
