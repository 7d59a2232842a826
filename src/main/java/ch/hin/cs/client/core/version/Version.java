package ch.hin.cs.client.core.version;

import ch.hin.cs.client.check.LocalizedMessage;

import java.net.URL;

/**
 * A release of the client as listed in the version catalogue, identified by its number.
 */
public class Version {

	private VersionNumber versionNumber;

	private URL archiveUrl;

	private URL installerUrl;

	private URL releaseNotesUrl;

	private LocalizedMessage description;

	private boolean forceInstall;

	private boolean deprecated;

	private boolean adminRightsRequired;

	private boolean current;

	/** From this date on the release is offered. */
	private VersionValidity validity;

	/** From this date on the users of this release are asked to upgrade. */
	private VersionValidity upgradeValidity;

	/** From this date on this release must not be used any more. */
	private VersionValidity currentValidity;

	public Version() {
	}

	/**
	 * @throws IllegalArgumentException if the string is not a version number.
	 */
	public Version(String version) {
		setVersion(version);
	}

	public VersionNumber getVersionNumber() {
		return versionNumber;
	}

	public VersionNumber getRelease() {
		return versionNumber;
	}

	public void setVersion(String version) {
		this.versionNumber = new VersionNumber(version);
	}

	/**
	 * Compares the version numbers: negative, zero or positive as this one is older, the same or newer.
	 */
	public int compare(Version other) {
		return versionNumber.compareTo(other.versionNumber);
	}

	/**
	 * The base URL of the upgrade archive; the file name is appended.
	 */
	public URL getArchiveUrl() {
		return archiveUrl;
	}

	public void setArchiveUrl(URL archiveUrl) {
		this.archiveUrl = archiveUrl;
	}

	public URL getInstallerUrl() {
		return installerUrl;
	}

	public void setInstallerUrl(URL installerUrl) {
		this.installerUrl = installerUrl;
	}

	public URL getReleaseNotesUrl() {
		return releaseNotesUrl;
	}

	public void setReleaseNotesUrl(URL releaseNotesUrl) {
		this.releaseNotesUrl = releaseNotesUrl;
	}

	public LocalizedMessage getDescription() {
		return description;
	}

	public void setDescription(LocalizedMessage description) {
		this.description = description;
	}

	public boolean isForceInstall() {
		return forceInstall;
	}

	public void setForceInstall(boolean forceInstall) {
		this.forceInstall = forceInstall;
	}

	public boolean isDeprecated() {
		return deprecated;
	}

	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}

	/**
	 * A forced version is installed with its installer (see UpgradeService), which takes the same path.
	 */
	public boolean requiresAdminRights() {
		return adminRightsRequired || forceInstall;
	}

	public void setAdminRightsRequired(boolean adminRightsRequired) {
		this.adminRightsRequired = adminRightsRequired;
	}

	public boolean isCurrent() {
		return current;
	}

	public VersionValidity getValidity() {
		return validity;
	}

	public void setValidity(VersionValidity validity) {
		this.validity = validity;
	}

	public VersionValidity getUpgradeValidity() {
		return upgradeValidity;
	}

	public void setUpgradeValidity(VersionValidity upgradeValidity) {
		this.upgradeValidity = upgradeValidity;
	}

	public VersionValidity getCurrentValidity() {
		return currentValidity;
	}

	public VersionValidity getExpiration() {
		return currentValidity;
	}

	public void setCurrentValidity(VersionValidity currentValidity) {
		this.currentValidity = currentValidity;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Version && java.util.Objects.equals(versionNumber, ((Version) other).versionNumber);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(versionNumber);
	}

	@Override
	public String toString() {
		return String.valueOf(versionNumber);
	}
}
