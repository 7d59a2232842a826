package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;

import java.util.Set;

/**
 * Interface to the functional registry for all identities used in the client.
 *
 */
public interface IdentityRegistry {

    /**
     * Returns all identities in the registry. The Set returned is unmodifiable. If you want to add
     * an identity to the registry use addIdentity
     * 
     * @return unmodifiable set of identities
     */
    public Set<Identity> getIdentities();

    /**
     * Retrieve the identity with the value loginName. If, for several reasons, there are two
     * identities with the same loginName in the registry, then the identity that comes last will be
     * returned.
     *
     * @param loginName
     *            the value of the loginName that is identifying they identity to be returned
     * @return the identity with the loginName loginName, null if no identity is found
     */
    public Identity getIdentity(String loginName);

    /**
     * Adds a new identity to the registry. Changes are persisted directly to the store.
     *
     * @param identity
     *            the identity to be added
     *
     * @throws IdentityRegistryException
     *             if the identity is already contained in the registry or cannot be stored
     */
    public void addIdentity(Identity identity) throws IdentityRegistryException;

    /**
     * Updates the identity in the registry.
     *
     * @param identity
     *            the identity to be updated
     *
     * @throws IdentityRegistryException
     *             if the change cannot be applied to the store
     * @throws IllegalArgumentException if no identity with a matching loginName is found
     */
    public void updateIdentity(Identity identity) throws IdentityRegistryException;

    /**
     * @return true if the registry is empty (contains no identity)
     */
    public boolean isEmpty();

    /**
     * @return true if the store is read only otherwise false
     */
    public boolean isReadOnly();

    /**
     * Removes the given identity from the registry.
     *
     * @param identity
     *            the identity to be removed
     */
    public void removeIdentity(Identity identity);

    /**
     * Removes the identity with the given login name from the registry. If, for several reasons,
     * there are two identities with the same loginName in the registry, then the identity that
     * comes last will be removed.
     *
     * @param loginName
     *            the login name of the identity to be removed
     */
    public void removeIdentityByLoginName(String loginName);

    /**
     * Getter for the active identity.
     *
     * @return the active identity
     */
    public Identity getActiveIdentity();

    /**
     * @return the loginName of the active identity
     */
    public String getActiveLoginName();

    /**
     * Sets a new active identity.
     * Listeners that are an {@link ImmediateIdentityListener}
     * are notified before all other listeners.
     *
     * @param loginName
     *            the loginName identifying the new active identity
     */
    public void setActiveIdentity(String loginName);

    /**
     * Adds a new change listener to listen to identity changes
     *
     * @param listener
     *            the listener to add
     */
    public void addRegistryListener(RegistryListener listener);

    /**
     * Removes a listener to be notified on identity changes
     *
     * @param listener
     *            the listener to remove
     */
    public void removeRegistryListener(RegistryListener listener);

    /**
     * Adds a new listener to be notified on active identity changes.
     *
     * @param listener
     *            the listener to add
     */
    public void addActiveIdentityListener(IdentityListener listener);

    /**
     * Removes an identity listener.
     *
     * @param listener
     *            the listener to  remove
     */
    public void removeActiveIdentityListener(IdentityListener listener);

}
