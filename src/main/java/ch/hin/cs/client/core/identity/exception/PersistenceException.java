package ch.hin.cs.client.core.identity.exception;

/**
 * The identities cannot be written to or read from their store.
 */
public class PersistenceException extends IdentityRegistryException {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
