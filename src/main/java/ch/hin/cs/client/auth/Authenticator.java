package ch.hin.cs.client.auth;

import java.security.cert.X509Certificate;

import ch.hin.cs.client.passphrase.PassphrasePolicy;

/**
 * Manages the authentication status of the client.
 */
public interface Authenticator {

    /**
     * Query whether the client is currently authenticated (meaning a socket factory is available).
     *
     * @return whether the client is authenticated.
     */
    boolean isAuthenticated();

    /**
     * Load the user credentials necessary for authentication.
     * The authentication is performed asynchronously in a background thread.
     * <p>
     * This will result in a call of the method {@link AuthenticationListener#authenticationStatusChanged(boolean, AuthenticationTrigger)}
     * when the authentication has completed.
     */
    void authenticateAsync();

    /**
     * Return the X509 certificate that was used to authenticate the client.
     */
    X509Certificate getCertificate();

    /**
     * Force authentication with these parameters
     *
     * @param login The login name of the identity
     * @param password the keystore password
     * @param keyStorePath The path to the keystore to use
     * @throws ForcedAuthenticationException if the authentication with these parameters fails.
     */
    void forceAuthenticate(String login, char[] password, String keyStorePath) throws ForcedAuthenticationException;

    /**
     * Log out of the system, causing the deletion of the user's credentials.
     */
    void logout();

    /**
     * Add a listener that gets informed about changes in the authentication status.
     *
     * @param listener the listener to {@link AuthenticationListener#authenticationStatusChanged(boolean, AuthenticationTrigger)}
     */
    void addAuthenticationListener(AuthenticationListener listener);

    /**
     * Remove a listener from the list of listeners that get informed about changes in the authentication status.
     *
     * @param listener the listener that {@link AuthenticationListener#authenticationStatusChanged(boolean, AuthenticationTrigger)} ''shouldn''t be called anymore.
     */
    void removeAuthenticationListener(AuthenticationListener listener);

    /**
     * Add a listener that gets informed about a successfully tested passphrase.
     *
     * @param listener the listener to {@link PassphraseListener#onCorrectPassphrase(PassphraseListener.PassphraseResult)}
     */
    public void addPassphraseListener(PassphraseListener listener);

    /**
     * Remove a listener from the list of listeners that get informed about a successfully tested passphrase.
     *
     * @param listener the listener that {@link PassphraseListener#onCorrectPassphrase(PassphraseListener.PassphraseResult)} ''shouldn''t be called anymore.
     */
    public void removePassphraseListener(PassphraseListener listener);

    /**
     * The reason for a change in the authentication status.
     */
    enum AuthenticationTrigger {
        /** Authentication was caused by a call to the method {@link #forceAuthenticate(String, char[], String)}. */
        INTERNAL,

        /** The status was changed by an authentication on the user's behalf or by {@link #logout()}. */
        USER
    }

    /**
     * A listener that gets informed about changes in the authentication status.
     */
    interface AuthenticationListener {
        /**
         * A method called whenever the authentication status changes, for example when a user
         * authenticates or logs out.
         *
         * @param authenticated whether the system has authenticated the user.
         */
        void authenticationStatusChanged(boolean authenticated, AuthenticationTrigger trigger);
    }

    /**
     * A listener that gets informed about a successfully tested passphrase.
     */
    public interface PassphraseListener {
        /**
         * A method, called when a passphrase test passed.
         * @param result the result of the target passphrase validation
         */
        public void onCorrectPassphrase(PassphraseResult result);

        /**
         * Container for the login name and the policy check result of a successfully tested passphrase.
         */
        public static final class PassphraseResult {

            private final String loginName;
            private final char[] passphrase;
            private final PassphrasePolicy.CheckResult checkResult;

            public PassphraseResult(String loginName, char[] passphrase, PassphrasePolicy.CheckResult checkResult) {
                this.loginName = loginName;
                this.passphrase = passphrase;
                this.checkResult = checkResult;
            }

            public String getLoginName() {
                return loginName;
            }

            public PassphrasePolicy.CheckResult getCheckResult() {
                return checkResult;
            }
        }
    }
}
