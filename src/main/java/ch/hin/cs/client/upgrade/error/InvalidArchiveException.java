package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if missing files or wrong versions are found in the archive.
 */
public class InvalidArchiveException extends UpgradeStepException {
    public InvalidArchiveException(String message) {
        super(message);
    }
}
