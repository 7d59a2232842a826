package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.model.Identity;

/**
 * Listener interface to be notified about
 * changes in the identity registry.
 *
 */
public interface IdentityListener {

    /**
     * Called when the active identity changes.
     * The identity can be set to null if there
     * is no active identity anymore.
     * 
     * @param newIdentity new identity, null if there is no active identity anymore
     * @param oldIdentity old identity
     */
	public void onActiveIdentityChanged(Identity newIdentity, Identity oldIdentity);

}
