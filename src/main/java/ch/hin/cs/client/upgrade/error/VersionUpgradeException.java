package ch.hin.cs.client.upgrade.error;

import ch.hin.cs.client.core.version.Version;

/**
 * This exception is thrown if an upgrade for a particular version fails.
 */
public class VersionUpgradeException extends Exception {
    /** The version for which the upgrade failed. */
    private Version version;

    /**
     * @param version the version for which the upgrade failed.
     * @param message the detailed message.
     */
    public VersionUpgradeException(Version version, String message) {
        super(message);
        this.version = version;
    }

    /**
     * @param version the version for which the upgrade failed.
     * @param message the detailed message.
     * @param cause the cause of this exception.
     */
    public VersionUpgradeException(Version version, String message, Throwable cause) {
        super(message, cause);
        this.version = version;
    }

    /**
     * @return the version for which the upgrade failed.
     */
    public Version getVersion() {
        return version;
    }
}
