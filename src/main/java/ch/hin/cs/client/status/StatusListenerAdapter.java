/*
 * Gives all four StatusListener callbacks empty bodies, so a subclass can override just one, such
 * as onStateChanged, and ignore the rest.
 */
package ch.hin.cs.client.status;

import ch.hin.cs.client.core.identity.model.Identity;

/**
 * No-op base class; subclasses override only the callbacks they need.
 */
public class StatusListenerAdapter implements StatusListener {

    @Override
    public void onStateChanged(ConnectionState state) {
    }

    @Override
    public void onIdentityAdded(Identity identity) {
    }

    @Override
    public void onIdentityRemoved(Identity identity) {
    }

    /**
     * Left empty, this drops the status updates StatusProvider sends on authentication,
     * active-identity and registry changes.
     */
    @Override
    public void onIdentityStatusChanged(Identity identity, IdentityStatus status) {
    }
}
