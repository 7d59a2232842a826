package ch.hin.cs.client.core.identity.exception;

/**
 * An identity cannot be added, changed or removed in the registry, or the registry cannot be read.
 */
public class IdentityRegistryException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IdentityRegistryException(String message) {
        super(message);
    }

    public IdentityRegistryException(String message, Throwable cause) {
        super(message, cause);
    }
}
