package ch.hin.cs.client.auth;

/**
 * This class is used to signal that the authentication has been aborted,
 * either because the user cancelled it or because retrying is not allowed.
 */
public class AuthenticationAbortedException extends AuthenticationException {

	/**
	 * Carries only a message, because a cancel or a doNotRetry abort has no underlying exception.
	 */
	public AuthenticationAbortedException(String message) {
		super(message);
	}

}
