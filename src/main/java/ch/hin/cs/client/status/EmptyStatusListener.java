/*
 * No-op StatusListener whose every callback ignores its arguments, usable as a base that overrides
 * only the callbacks a caller needs.
 */
package ch.hin.cs.client.status;

import ch.hin.cs.client.core.identity.model.Identity;

public class EmptyStatusListener implements StatusListener {

    @Override
    public void onStateChanged(ConnectionState state) {
    }

    @Override
    public void onIdentityAdded(Identity identity) {
    }

    @Override
    public void onIdentityRemoved(Identity identity) {
    }

    @Override
    public void onIdentityStatusChanged(Identity identity, IdentityStatus status) {
    }

}
