package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if a single step in an upgrading flow fails.
 */
public class UpgradeStepException extends Exception {
    public UpgradeStepException(String message) {
        super(message);
    }

    public UpgradeStepException(String message, Throwable cause) {
        super(message, cause);
    }
}
