/*
 * Callbacks through which StatusProvider reports connection state, identity status, and identities
 * added or removed.
 */
package ch.hin.cs.client.status;

import ch.hin.cs.client.core.identity.model.Identity;

public interface StatusListener {

    void onIdentityStatusChanged(Identity identity, IdentityStatus status);

    void onStateChanged(ConnectionState state);

    void onIdentityAdded(Identity identity);

    void onIdentityRemoved(Identity identity);

}
