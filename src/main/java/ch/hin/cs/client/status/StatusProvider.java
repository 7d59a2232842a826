/*
 * Combines the authenticator, the identity registry and the connection state tracker into one
 * status source for StatusListeners. The constructor subscribes to all three: registry changes
 * recompute whether any usable identity exists and push that into the tracker, tracker changes are
 * forwarded as onStateChanged, and authentication or active-identity changes re-send the affected
 * identity's computed status. getIdentityStatus ranks access mode, then account kind, then whether
 * the identity is active and authenticated, with an unavailable keystore overriding some outcomes.
 * Listener lists are copied before each notification so callbacks may add or remove listeners.
 */
package ch.hin.cs.client.status;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.identity.IdentityListener;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity.RegistryListener;
import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.auth.Authenticator;

import java.util.ArrayList;
import java.util.Collection;

public class StatusProvider {

    private Authenticator authentication;
    private IdentityRegistry identityRegistry;
    private ConnectionStateTracker stateTracker;
    private Collection<StatusListener> listeners = new ArrayList<StatusListener>();

    public StatusProvider(Authenticator authentication, IdentityRegistry identityRegistry,
            ConnectionStateTracker stateTracker) {
        this.authentication = authentication;
        this.identityRegistry = identityRegistry;
        this.stateTracker = stateTracker;
        // Registration runs in the constructor, so all three collaborators must be non-null and
        // callbacks can arrive as soon as construction ends; listeners added later miss earlier
        // events.
        initialize();

    }

    private void initialize() {
        registerAuthenticationListener();
        registerStateListener();
        registerIdentityListener();
        registerRegistryListener();

    }

    private void registerRegistryListener() {
        identityRegistry.addActiveIdentityListener(new IdentityListener() {

            @Override
            public void onActiveIdentityChanged(Identity previousIdentity, Identity newIdentity) {
                // Any active-identity switch sets the unusable-identities flag to false directly
                // rather than from hasUsableIdentity; it is recomputed only on the next add,
                // update or remove. Both the new and the previous identity get a status event
                // because their ACTIVE and REGISTERED statuses swap.
                stateTracker.setUnusableIdentitiesOnly(false);
                if (newIdentity != null) {
                    notifyIdentityStatusChanged(newIdentity);
                }
                if (previousIdentity != null) {
                    notifyIdentityStatusChanged(previousIdentity);
                }

            }
        });
    }

    private void registerIdentityListener() {
        identityRegistry.addRegistryListener(new RegistryListener() {

            @Override
            public void onIdentityUpdated(Identity oldIdentity, Identity newIdentity) {
                // An update must keep identity equality and is treated as new data for the same
                // identity; an unequal pair throws ApplicationRuntimeException before any listener
                // is told.
                if (!oldIdentity.equals(newIdentity)) {
                    throw new ApplicationRuntimeException("The identities are different: " + oldIdentity + " / " + newIdentity);
                }
                updateUnusableIdentitiesState();
                notifyIdentityStatusChanged(oldIdentity);

            }

            @Override
            public void onIdentityRemoved(Identity identity) {
                updateUnusableIdentitiesState();
                notifyIdentityRemoved(identity);
            }

            @Override
            public void onIdentityAdded(Identity identity) {
                updateUnusableIdentitiesState();
                notifyIdentityAdded(identity);
            }

        });

    }

    private void updateUnusableIdentitiesState() {
        // Example: a registry holding only EXPIRED and REVOKED identities has no usable one, so
        // the flag becomes true and the state turns UNUSABLE_IDENTITIES_ONLY unless blocked; an
        // empty registry sets it too, since hasUsableIdentity then returns false.
        stateTracker.setUnusableIdentitiesOnly(!hasUsableIdentity());
    }

    private void registerStateListener() {
        stateTracker.addListener(new StateListener() {

            @Override
            public void onStateChanged(ConnectionState state) {
                notifyStateChanged(state);

            }

        });
    }

    private void registerAuthenticationListener() {
        authentication.addAuthenticationListener(new Authenticator.AuthenticationListener() {

            @Override
            public void authenticationStatusChanged(boolean authenticated, Authenticator.AuthenticationTrigger trigger) {
                // The event names no identity, so the status of whichever identity is active now
                // is re-sent; with no active identity nothing is sent.
                Identity identity = identityRegistry.getActiveIdentity();
                if (identity != null) {
                    notifyIdentityStatusChanged(identity);
                }
            }
        });
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    private void notifyStateChanged(ConnectionState state) {
        for (StatusListener listener : copyListeners()) {
            listener.onStateChanged(state);
        }
    }

    private void notifyIdentityStatusChanged(Identity identity) {
        for (StatusListener listener : copyListeners()) {
            listener.onIdentityStatusChanged(identity, getIdentityStatus(identity));
        }
    }

    private void notifyIdentityAdded(Identity identity) {
        for (StatusListener listener : copyListeners()) {
            listener.onIdentityAdded(identity);
        }
    }

    private void notifyIdentityRemoved(Identity identity) {
        for (StatusListener listener : copyListeners()) {
            listener.onIdentityRemoved(identity);
        }
    }

    /**
     * Iterating a snapshot stops a listener that adds or removes listeners during a callback from
     * causing ConcurrentModificationException on the live list.
     */
    private Collection<StatusListener> copyListeners() {
        return new ArrayList<StatusListener>(listeners);
    }

    public IdentityStatus getIdentityStatus(Identity identity) {
        // Example: an active, authenticated identity whose account kind is EXPIRING yields
        // CERT_EXPIRES, or KEYSTORE_UNAVAILABLE if its keystore is unavailable, never
        // AUTHENTICATED.
        if (identity.getAccessMode() == AccessMode.INACTIVE) {
            return IdentityStatus.USER_INACTIVE;
        }
        if (identity.getAccessMode() == AccessMode.HIN_CLIENT_INACTIVE) {
            return IdentityStatus.HIN_CLIENT_INACTIVE;
        }
        if (identity.getAccountKind() == AccountKind.EXPIRING) {
            return applyKeystoreStatus(identity, IdentityStatus.CERT_EXPIRES);
        }
        if (identity.getAccountKind() == AccountKind.ALMOST_EXPIRED) {
            return applyKeystoreStatus(identity, IdentityStatus.CERT_ALMOST_EXPIRED);
        }
        // Expired and revoked accounts skip the keystore check, so their certificate status is
        // reported even when the keystore is unavailable.
        if (identity.getAccountKind() == AccountKind.EXPIRED) {
            return IdentityStatus.CERT_EXPIRED;
        }
        if (identity.getAccountKind() == AccountKind.REVOKED) {
            return IdentityStatus.CERT_REVOKED;
        }

        if (isCurrentIdentity(identity)) {
            if (authentication.isAuthenticated()) {
                return IdentityStatus.AUTHENTICATED;
            } else {
                return applyKeystoreStatus(identity, IdentityStatus.ACTIVE);
            }
        }
        return applyKeystoreStatus(identity, IdentityStatus.REGISTERED);
    }

    public boolean isAuthenticated(Identity identity) {
        return isCurrentIdentity(identity) && authentication.isAuthenticated();

    }

    /**
     * Two different IdentityStatus types meet here: the model's keystore status is named in full,
     * and only UNAVAILABLE replaces the given status.
     */
    private IdentityStatus applyKeystoreStatus(Identity identity, IdentityStatus status) {
        if (identity.getKeystoreStatus() == ch.hin.cs.client.core.identity.model.IdentityStatus.UNAVAILABLE) {
            return IdentityStatus.KEYSTORE_UNAVAILABLE;
        } else {
            return status;
        }
    }

    public ConnectionState getState() {
        return stateTracker.getState();
    }

    public boolean isCurrentIdentity(Identity identity) {
        return identity.equals(identityRegistry.getActiveIdentity());
    }

    public boolean hasUsableIdentity() {
        boolean result = false;
        for (Identity identity : identityRegistry.getIdentities()) {
            if (isUsable(identity)) {
                result = true;
                break;
            }
        }
        return result;
    }

    public boolean hasUnusableIdentity() {
        boolean result = false;
        for (Identity identity : identityRegistry.getIdentities()) {
            if (!isUsable(identity)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private boolean isUsable(Identity identity) {
        // Only OK and EXPIRING accounts count as usable; ALMOST_EXPIRED, EXPIRED and REVOKED do
        // not, and access mode is not considered.
        return (AccountKind.OK.equals(identity.getAccountKind())) || (AccountKind.EXPIRING.equals(identity.getAccountKind()));
    }

}
