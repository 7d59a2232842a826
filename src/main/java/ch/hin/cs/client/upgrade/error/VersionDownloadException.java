package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if the download of an upgrade fails.
 */
public class VersionDownloadException extends UpgradeException {
    public VersionDownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
