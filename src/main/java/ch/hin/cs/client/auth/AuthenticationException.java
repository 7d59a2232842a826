/*
 * Checked exception for authentication failures, carrying a message and optionally the underlying
 * cause.
 */
package ch.hin.cs.client.auth;

public class AuthenticationException extends Exception {

	public AuthenticationException(final String message) {
		
		super(message);
	}
	
	public AuthenticationException(final String message, final Throwable cause) {
		
		super(message, cause);
	}
}
