package ch.hin.cs.client.identity2;

import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.AccessMode;

/**
 * This class is used to transfer the result of the authentication of an identity.
 */
public class AuthenticationResult {
    /**
     * Both derived from the certificate status.
     */
    private AccountKind accountKind;
    private AccessMode accessMode;
    private boolean valid;

    /**
     * Creates a new AuthenticationResult instance.
     *
     * @param accountKind The identity's kind.
     * @param accessMode The credentials kind.
     * @param valid The information if the credentials are valid or not.
     */
    public AuthenticationResult(AccountKind accountKind, AccessMode accessMode, boolean valid) {
        // Values are stored without checks; null kinds are kept as given.
        this.accountKind = accountKind;
        this.accessMode = accessMode;
        this.valid = valid;
    }

    /**
     * Returns the identity's kind.
     *
     * @return The identity's kind.
     */
    public AccountKind getAccountKind() {
        return accountKind;
    }

    /**
     * Returns the credentials kind.
     *
     * @return The credentials kind.
     */
    public AccessMode getAccessMode() {
        return accessMode;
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
