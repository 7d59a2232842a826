/*
 * Access check that refuses access while the client is blocked, while no identity is registered,
 * or while only unusable identities exist, throwing AccessDeniedException with a localized message
 * for the first condition that holds.
 */
package ch.hin.cs.client.status;

import ch.hin.cs.client.core.session.AccessCheck;
import ch.hin.cs.client.core.session.AccessDeniedException;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.ui.i18n.Messages;

public class SecureAccessChecker implements AccessCheck {

    private IdentityRegistry identityRegistry;
    private StatusProvider statusProvider;

    /**
     * Both collaborators are required; a null argument fails here rather than at the first check.
     */
    public SecureAccessChecker(IdentityRegistry identityRegistry, StatusProvider statusProvider) {
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentitiyRegistry must not be 'null'!");
        }
        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }
        this.identityRegistry = identityRegistry;
        this.statusProvider = statusProvider;
    }

    @Override
    public void check() throws AccessDeniedException {
        ConnectionState state = statusProvider.getState();

        // Order matters: a blocked client gets the version message even when the registry is
        // empty, and an empty registry is reported before the unusable-identities state.
        if (ConnectionState.BLOCKED.equals(state)) {
            throw new AccessDeniedException(Messages.getMessage("StatusProviderSecureAccessCheck.Error.ClientVersionNoLongerSupported"));
        } else if (identityRegistry.isEmpty()) {
            throw new AccessDeniedException(Messages.getMessage("StatusProviderSecureAccessCheck.Error.NoIdentitiesAvailable"));
        } else if (ConnectionState.UNUSABLE_IDENTITIES_ONLY.equals(state)) {
            throw new AccessDeniedException(Messages.getMessage("StatusProviderSecureAccessCheck.Error.NoUsableIdentitiesAvailable"));
        }
    }

}
