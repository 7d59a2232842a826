package ch.hin.cs.client.auth;

/**
 * Thrown by KeyStoreAuthenticator during authentication.
 */
public class KeyStoreLoadException extends AuthenticationException {

	/**
	 * Identify which login and key store failed. This is thrown for a missing or unreadable file,
	 * not for a wrong passphrase.
	 */
	private final String login;
	private final String keyStorePath;
	
	/**
	 * Creates a new instance.
	 * 
	 * @param message	An error message providing information about the cause.
	 * @param login	The login for which the key store was to be loaded.
	 * @param keyStorePath	The path to the key store that could not be loaded.
	 */
	public KeyStoreLoadException(final String message, final String login, final String keyStorePath) {
		
		super(message);
		this.login = login;
		this.keyStorePath = keyStorePath;
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @param message	An error message providing information about the cause.
	 * @param login	The login for which the key store was to be loaded.
	 * @param keyStorePath	The path to the key store that could not be loaded.
	 * @param cause	The 'root cause' of the exception.
	 */
	public KeyStoreLoadException(final String message, final String login, final String keyStorePath, final Throwable cause) {
		
		super(message, cause);
		this.login = login;
		this.keyStorePath = keyStorePath;
	}
}
