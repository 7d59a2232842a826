package ch.hin.cs.client.ui.support;

import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.IdentityStatus;

/**
 * Decides which actions are available depending on the connection state
 * and the status of the identity.
 */
public class ConnectionStatePolicy {

    /**
     * Grants running functions only in the RUNNING state; an expiring certificate counts only
     * until the user has been warned about it.
     */
    public boolean isRunningConnected(ConnectionState state, IdentityStatus identityStatus, boolean userHasBeenWarnedAboutExpiredCert) {
        // Putting the constant first makes a null state return false rather than throw.
        if (!ConnectionState.RUNNING.equals(state)) {
            // Client is not in a running state
            return false;
        }

        // Client is in a running state.
        // Check status of identities:
        if (IdentityStatus.CERT_EXPIRES == identityStatus && userHasBeenWarnedAboutExpiredCert) {
            // If user has been warned about an expired certificate
            // he's got no access to running functions!
            return false;
        }

        // Once the state is RUNNING, identityStatus must not be null, because switching on a null
        // enum throws a NullPointerException. AUTHENTICATED falls through to default here.
        switch (identityStatus) {
            case REGISTERED:
            case ACTIVE:
            case USER_INACTIVE:
            case HIN_CLIENT_INACTIVE:
            case CERT_EXPIRES:
                // In case the certificate is about to expire:
                // If the user is listed here, he has not yet been warned about the expiration.
                // In case the user has already been warned, the processing stops earlier.
                return true;

            default:
                return false;
        }
    }

    /**
     * This treats a warned, expiring certificate the opposite way from isRunningConnected: here
     * the warning grants access, there it denies it.
     */
    public boolean isRunningAuthenticated(ConnectionState state, IdentityStatus identityStatus, boolean userHasBeenWarnedAboutExpiredCert) {
        if (!ConnectionState.RUNNING.equals(state)) {
            // Client is not in a running state
            return false;
        }

        // Client is in a running state.
        // Check status of identities:
        if (IdentityStatus.CERT_EXPIRES == identityStatus && userHasBeenWarnedAboutExpiredCert) {
            // A user already warned about the expiring certificate
            // keeps access to these functions.
            return true;
        }

        // Other identity states, ACTIVE included, do not grant access here.
        if (IdentityStatus.AUTHENTICATED == identityStatus) {
            return true;
        }

        return false;
    }

    /**
     * Any state other than BLOCKED qualifies, including null, unlike the running checks.
     * identityStatus must not be null.
     */
    public boolean isActiveOrAuthenticated(ConnectionState connectionState, IdentityStatus identityStatus) {
        if (ConnectionState.BLOCKED.equals(connectionState)) {
            // Client is blocked!
            return false;
        }

        switch (identityStatus) {
            case ACTIVE:
            case AUTHENTICATED:
                return true;

            default:
                return false;
        }
    }

    public boolean isNotBlocked(ConnectionState connectionState) {
        return !ConnectionState.BLOCKED.equals(connectionState);
    }

    /**
     * identityStatus is ignored, so the result is always the same as isNotBlocked.
     */
    public boolean isUnblockedAnyState(ConnectionState connectionState, IdentityStatus identityStatus) {
        if (ConnectionState.BLOCKED.equals(connectionState)) {
            return false;
        }
        return true;
    }

    public boolean allowsInteraction(ConnectionState connectionState, IdentityStatus identityStatus) {
        if (ConnectionState.BLOCKED.equals(connectionState)) {
            return false;
        }

        switch (identityStatus) {
            case ACTIVE:
            case AUTHENTICATED:
                return true;

            default:
                return false;
        }
    }

    public boolean allowsNavigation(ConnectionState connectionState) {
        return !ConnectionState.BLOCKED.equals(connectionState);
    }

    public boolean isUnblocked(ConnectionState connectionState) {
        return !ConnectionState.BLOCKED.equals(connectionState);
    }

    public boolean allowsAnyStateUnblocked(ConnectionState connectionState, IdentityStatus identityStatus) {
        if (ConnectionState.BLOCKED.equals(connectionState)) {
            return false;
        }
        return true;
    }

    /**
     * Both CERT_ALMOST_EXPIRED and CERT_EXPIRES count as a warning, but only while the client is
     * not blocked.
     */
    public boolean isCertificateWarning(ConnectionState connectionState, IdentityStatus identityStatus) {
        if (ConnectionState.BLOCKED.equals(connectionState)) {
            return false;
        }

        switch (identityStatus) {
            case CERT_ALMOST_EXPIRED:
            case CERT_EXPIRES:
                return true;

            default:
                return false;
        }
    }

    /**
     * Ignores the state entirely, so null is accepted as well.
     */
    public boolean isAlwaysAllowed(ConnectionState connectionState) {
        return true;
    }
}
