package ch.hin.cs.client.core.version;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The versions of the catalogue, in the order they were added.
 */
public class VersionCatalog {

	/** Kept as given; nothing reads it. */
	private final boolean complete;

	private final Set<Version> versions = new LinkedHashSet<Version>();

	public VersionCatalog(boolean complete) {
		this.complete = complete;
	}

	public void add(Version version) {
		versions.add(version);
	}

	public Set<Version> getVersions() {
		return versions;
	}

	/**
	 * @return the version with the given number, or null if the catalogue does not list it.
	 * @throws IllegalArgumentException if the string is not a version number.
	 */
	public Version getVersion(String versionString) {
		VersionNumber number = new VersionNumber(versionString);
		for (Version version : versions) {
			if (number.equals(version.getVersionNumber())) {
				return version;
			}
		}
		return null;
	}
}
