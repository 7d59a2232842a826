package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.model.Identity;

/**
 * Listener interface to be notified about
 * changes in the identity registry.
 *
 */
public interface RegistryListener {
	
	/**
	 * Called when a new identity has been added to the identities.
	 * 
	 * @param identity the new identity
	 */
	public void onIdentityAdded(Identity identity);
	
	/**
	 * Called when an identity has been removed from the identities.
	 * 
	 * @param identity the removed identity
	 */
	public void onIdentityRemoved(Identity identity);
	
	/**
	 * Called when an identity has been replaced by a new one.
	 * 
	 * @param newIdentity the new identity
	 * @param oldIdentity the replaced identity
	 */
	public void onIdentityUpdated(Identity newIdentity, Identity oldIdentity);
}
