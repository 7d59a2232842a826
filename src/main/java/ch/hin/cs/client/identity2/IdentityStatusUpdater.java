/*
 * Turns a certificate validity status into an AccountKind and an AccessMode, sets them on the
 * registered identity, gives subclasses a hook to change more fields, and saves the identity back
 * to the registry. Statuses the account kind mapping does not cover stop the update before the
 * identity is touched.
 */
package ch.hin.cs.client.identity2;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.server.service.certificate.CertificateValidityStatus;

import org.apache.log4j.Logger;

/**
 * Updates the status of a registered identity from its certificate status.
 */
abstract class IdentityStatusUpdater {

    private static final Logger logger           = Logger.getLogger(IdentityStatusUpdater.class);

    private IdentityRegistry    identityRegistry = null;

    public IdentityStatusUpdater(IdentityRegistry identityRegistry) {
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        this.identityRegistry = identityRegistry;
    }

    /**
     * USER_INACTIVE and HIN_CLIENT_INACTIVE still give OK here; their inactivity is expressed
     * through toAccessMode. Any unlisted status throws ApplicationRuntimeException.
     */
    protected AccountKind toAccountKind(CertificateValidityStatus certificateStatus) {
        AccountKind accountKind = null;

        switch (certificateStatus) {
            case VALID:
            case USER_INACTIVE:
            case HIN_CLIENT_INACTIVE: {
                accountKind = AccountKind.OK;

                break;
            }

            case WILL_EXPIRE: {
                accountKind = AccountKind.EXPIRING;

                break;
            }

            case WILL_EXPIRE_SOON: {
                accountKind = AccountKind.ALMOST_EXPIRED;
                break;
            }

            case EXPIRED: {
                accountKind = AccountKind.EXPIRED;

                break;
            }

            case VALID_EXISTS:
            case EXPIRED_EXISTS: {
                accountKind = AccountKind.REVOKED;

                break;
            }

            default: {
                throw new ApplicationRuntimeException("The certificate validation service returned an unexpected CertificateStatus!");
            }
        }

        return accountKind;
    }

    protected AccessMode toAccessMode(CertificateValidityStatus certificateStatus) {
        AccessMode accessMode = null;

        // The default label placed first does not change matching: USER_INACTIVE and
        // HIN_CLIENT_INACTIVE get their own modes, and every other status gives OK.
        switch (certificateStatus) {
            default: {
                accessMode = AccessMode.OK;

                break;
            }

            case USER_INACTIVE: {
                accessMode = AccessMode.INACTIVE;

                break;
            }

            case HIN_CLIENT_INACTIVE: {
                accessMode = AccessMode.HIN_CLIENT_INACTIVE;

                break;
            }
        }

        return accessMode;
    }

    protected void updateStatus(String loginName, CertificateValidityStatus certificateStatus) {
        // The login must be registered; the result is used without a null check.
        Identity identity = identityRegistry.getIdentity(loginName);

        // toAccountKind runs before any setter, so an unexpected status leaves the identity
        // unchanged.
        identity.setAccountKind(toAccountKind(certificateStatus));
        identity.setAccessMode(toAccessMode(certificateStatus));
        updateIdentityDetails(identity, certificateStatus);

        // A failed save is only logged; the caller is not told, and the in-memory identity already
        // holds the new values.
        try {
            identityRegistry.updateIdentity(identity);
        } catch (IdentityRegistryException e) {
            logger.error("Could not update the identity status!", e);
        }
    }

    /**
     * Runs after account kind and access mode are set and before the save, so changes made here
     * are persisted with them.
     */
    protected void updateIdentityDetails(Identity i, CertificateValidityStatus certificateStatus) {
        // nothing to do. Subclasses may override this method
    }
}
