package ch.hin.cs.client.core.version;

/**
 * A release of the client, identified by its number.
 */
public class Version {

	private VersionNumber release;

	public Version() {
	}

	public Version(String version) {
		setVersion(version);
	}

	public VersionNumber getRelease() {
		return release;
	}

	public void setVersion(String version) {
		this.release = new VersionNumber(version);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof Version && java.util.Objects.equals(release, ((Version) other).release);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(release);
	}
}
