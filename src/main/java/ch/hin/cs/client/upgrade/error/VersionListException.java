package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if an error occurs while listing the available upgrade versions.
 */
public class VersionListException extends Exception {
    public VersionListException(String message, Throwable cause) {
        super(message, cause);
    }
}
