package ch.hin.cs.client.auth;

import ch.hin.cs.client.ui.support.IncorrectPasswordState;

/**
 * UI component to get user credentials (username and password) from the user.
 */
public interface UserCredentialProvider {

	/**
	 * Requests the credentials from the user.
	 * 
	 * @param incPwQueue	The list of incorrect password/login attempts.
	 * 
	 * @return	The credentials entered by the user.
	 */
	Credentials getCredentials(IncorrectPasswordState incPwQueue);
}
