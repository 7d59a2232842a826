package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if a version upgrade fails.
 */
public class UpgradeException extends Exception {
    public UpgradeException(String message) {
        super(message);
    }

    public UpgradeException(String message, Throwable cause) {
        super(message, cause);
    }
}
