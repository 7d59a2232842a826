package ch.hin.cs.client.auth;

/**
 * This exception is thrown when forcing the authentication with different Keystore parameters fails.
 */
public class ForcedAuthenticationException extends Exception {
    public ForcedAuthenticationException(String message, Throwable cause) {
        super(message, cause);
    }
}
