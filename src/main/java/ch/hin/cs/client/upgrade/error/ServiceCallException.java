package ch.hin.cs.client.upgrade.error;

/**
 * This exception is thrown if an unexpected error occurs while calling the Version service.
 */
public class ServiceCallException extends Exception {
    public ServiceCallException(String message, Throwable cause) {
        super(message, cause);
    }
}
