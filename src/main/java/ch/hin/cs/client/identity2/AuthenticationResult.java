package ch.hin.cs.client.identity2;

import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.AccessMode;

/**
 * This class is used to transfer the result of the authentication of an identity.
 */
public class AuthenticationResult {
    /**
     * The field names differ from their types: identity holds the AccountKind and credentials the
     * AccessMode, both derived from the certificate status.
     */
    private AccountKind identity;
    private AccessMode credentials;
    private boolean valid;

    /**
     * Creates a new AuthenticationResult instance.
     *
     * @param identity The identity's kind.
     * @param credentials The credentials kind.
     * @param valid The information if the credentials are valid or not.
     */
    public AuthenticationResult(AccountKind identity, AccessMode credentials, boolean valid) {
        // Values are stored without checks; null kinds are kept as given.
        this.identity = identity;
        this.credentials = credentials;
        this.valid = valid;
    }

    /**
     * Returns the identity's kind.
     *
     * @return The identity's kind.
     */
    public AccountKind getIdentity() {
        return identity;
    }

    /**
     * Returns the credentials kind.
     *
     * @return The credentials kind.
     */
    public AccessMode getCredentials() {
        return credentials;
    }

    /**
     * Returns the information if the credentials are valid or not.
     *
     * @return The information if the credentials are valid or not.
     */
    public boolean isValid() {
        // When built by CertificateAuthenticator, this is true only for VALID, WILL_EXPIRE and
        // WILL_EXPIRE_SOON.
        return valid;
    }
}
