/*
 * Keeps identities in an IdentityCollection obtained once from the store, and writes the whole
 * collection back through store.persist after each add, update, removal or change of active
 * identity. Each mutator changes the in-memory collection, persists, and only then notifies
 * listeners. If persisting throws PersistenceException, the in-memory change is undone and the
 * exception rethrown. Lookups hand out copies built by copyIdentity. The active identity is kept
 * only as a login name inside the collection and resolved on demand.
 */
package ch.hin.cs.client.identity;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.exception.PersistenceException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityCollection;
import ch.hin.cs.client.core.identity.store.IdentityRegistryBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Implementation of the identity registry. The registry allows to get, add, remove or update
 * identities. The changes of the registry will be directly calls the IdentityStore. The registry
 * manages the active identity and offers two listener interfaces (RegistryListener and
 * IdentityListener) to stay informed about changes in the registry.
 *
 */
public class IdentityRegistryImpl implements IdentityRegistry {

    // The Store
    private IdentityRegistryBase store;

    /**
     * Holds both the identity set and the active login name and is edited in place, so undoing a
     * failed persist means reversing the edit here.
     */
    private IdentityCollection collection;

    private List<RegistryListener> registryListeners = new ArrayList<RegistryListener>();
    /**
     * Called in registration order within the immediate and non-immediate groups; ArrayList keeps
     * duplicates, so a listener added twice is called twice.
     */
    private List<IdentityListener> activeIdentityListeners = new ArrayList<IdentityListener>();

    /**
     * Creates a new instance with an identity store to persist the changes.
     *
     * @param identityStore
     *            the store to persist the changes
     */
    public IdentityRegistryImpl(IdentityRegistryBase identityStore) {
        store = identityStore;
        collection = store.createIdentityConfig();
    }

    /**
     * Read-only view over the live set, not a snapshot: later adds and removes show through it,
     * and its elements are the stored objects, not copies.
     */
    @Override
    public Set<Identity> getIdentities() {
        return Collections.unmodifiableSet(collection.getIdentities());
    }

    /**
     * Scans every identity without breaking, so the last match in the set's iteration order wins.
     * A null loginName matches nothing and yields null. The result is a copy, so edits to it reach
     * the registry only through updateIdentity.
     */
    @Override
    public Identity getIdentity(String loginName) {
        Identity result = null;
        for (Identity current : collection.getIdentities()) {
            if (current.getLoginName().equals(loginName)) {
                result = current;
            }
        }
        return copyIdentity(result);
    }

    /**
     * Rejects duplicates by the set's equality, then validates through the store before anything
     * changes. If add returns false, nothing is persisted or notified. Listeners hear of the add
     * only after persist succeeds.
     */
    @Override
    public synchronized void addIdentity(Identity identity) throws IdentityRegistryException {
        if (!collection.getIdentities().contains(identity)) {
            store.validate(identity);
            if (collection.getIdentities().add(identity)) {
                try {
                    store.persist(collection);
                    notifyIdentityAdded(identity);

                } catch (PersistenceException pe) {
                    // Revert changes, in case of a problem during storing
                    collection.getIdentities().remove(identity);
                    throw pe;
                }
            }
        } else {
            throw new IdentityRegistryException("identity already contained in registry: " + identity.getLoginName());
        }
    }

    /**
     * Validation runs before the lookup, so an invalid identity fails without touching the
     * collection.
     */
    @Override
    public synchronized void updateIdentity(Identity identity) throws IdentityRegistryException {
        store.validate(identity);
        // Matched by login name only; this copy is what listeners receive as oldIdentity.
        Identity oldIdentity = getIdentity(identity.getLoginName());
        if (oldIdentity != null) {
            collection.getIdentities().remove(oldIdentity);
            collection.getIdentities().add(identity);
            try {
                store.persist(collection);
                notifyIdentityUpdated(identity, oldIdentity);
            } catch (PersistenceException pe) {
                // revert changes, in case of a problem while storing
                collection.getIdentities().remove(identity);
                collection.getIdentities().add(oldIdentity);
                throw pe;
            }
        } else {
            throw new IllegalArgumentException("no identity with loginname " + identity.getLoginName() + " found");
        }

    }

    /**
     * If the removed identity was active, the active login name is cleared as well, and both
     * changes go out in one persist. Listeners then get the removal first and the active change,
     * with a null new identity, second. An identity not in the set causes nothing.
     */
    @Override
    public synchronized void removeIdentity(Identity identity) {

        if (collection.getIdentities().remove(identity)) {
            boolean wasActive = false;
            try {
                if (getActiveLoginName() != null && getActiveLoginName().equals(identity.getLoginName())) {
                    collection.setActiveLoginName(null);
                    wasActive = true;
                }
                store.persist(collection);
                notifyIdentityRemoved(identity);

                if (wasActive) {
                    notifyActiveIdentityChanged(null, identity);
                }
            } catch (PersistenceException pe) {
                // Restores the active login name as well as the set, so a failed persist leaves
                // the registry as it was.
                if (wasActive) {
                    collection.setActiveLoginName(identity.getLoginName());
                }
                collection.getIdentities().add(identity);
                throw pe;
            }
        }
    }

    @Override
    public void removeIdentityByLoginName(String loginName) {
        // An unknown loginName passes null on to removeIdentity.
        removeIdentity(getIdentity(loginName));
    }

    @Override
    public Identity getActiveIdentity() {
        // Resolved on each call from the stored login name; with none set, getIdentity(null)
        // returns null.
        return getIdentity(collection.getActiveLoginName());
    }

    @Override
    public String getActiveLoginName() {
        return collection.getActiveLoginName();
    }

    /**
     * A null loginName throws NullPointerException from equals. Selecting the already active name
     * does nothing: no persist and no notification. A name with no identity throws
     * IllegalArgumentException and changes nothing.
     */
    @Override
    public synchronized void setActiveIdentity(String loginName) {
        String oldLoginName = getActiveLoginName();
        if (!loginName.equals(oldLoginName)) {
            for (Identity identity : collection.getIdentities()) {
                if (identity.getLoginName().equals(loginName)) {
                    collection.setActiveLoginName(loginName);
                    try {
                        store.persist(collection);
                    } catch (PersistenceException pe) {
                        collection.setActiveLoginName(oldLoginName);
                        throw pe;
                    }
                    // Runs only after persist succeeded; a null oldLoginName gives a null
                    // oldIdentity.
                    notifyActiveIdentityChanged(loginName, getIdentity(oldLoginName));
                    return;
                }
            }
            throw new IllegalArgumentException("no identity with loginName " + loginName
                    + " found and hence it can not be set as active identity");
        }
    }

    private void notifyActiveIdentityChanged(String loginName, Identity oldIdentity) {
        
    	Identity newIdentity = null;
        
        if(loginName != null) {        	
        	newIdentity = getIdentity(loginName);
        }
        
        // first call all listeners that want to be notified immediately
        for (IdentityListener listener : activeIdentityListeners) {
            if (listener instanceof ImmediateIdentityListener) {
                listener.onActiveIdentityChanged(newIdentity, oldIdentity);
            }
        }
        
        // notify all other listeners afterwards
        for (IdentityListener listener : activeIdentityListeners) {
            if (!(listener instanceof ImmediateIdentityListener)) {
                listener.onActiveIdentityChanged(newIdentity, oldIdentity);
            }
        }

    }

    /**
     * A property not copied here is missing from every identity that getIdentity and
     * getActiveIdentity return.
     */
    private Identity copyIdentity(Identity identity) {
        if (identity == null) {
            return null;
        }
        Identity copy = new Identity(identity.getLoginName());
        copy.setDisplayName(identity.getDisplayName());
        copy.setComment(identity.getComment());
        copy.setKeyStorePath(identity.getKeyStorePath());
        copy.setCertificateSerialNumber(identity.getCertificateSerialNumber());
        copy.setAccountKind(identity.getAccountKind());
        copy.setAccessMode(identity.getAccessMode());
        copy.setKeystoreStatus(identity.getKeystoreStatus());
        copy.setType(identity.getType());
        copy.setLastLogin(identity.getLastLogin());
        return copy;

    }

    private void notifyIdentityUpdated(Identity newIdentity, Identity oldIdentity) {
        for (RegistryListener changeListener : registryListeners) {
            changeListener.onIdentityUpdated(newIdentity, oldIdentity);
        }
    }

    private void notifyIdentityRemoved(Identity identity) {
        for (RegistryListener changeListener : registryListeners) {
            changeListener.onIdentityRemoved(identity);
        }
    }

    private void notifyIdentityAdded(Identity identity) {
        for (RegistryListener changeListener : registryListeners) {
            changeListener.onIdentityAdded(identity);
        }
    }

    @Override
    public void addRegistryListener(RegistryListener listener) {
        registryListeners.add(listener);
    }

    @Override
    public void removeRegistryListener(RegistryListener listener) {
        registryListeners.remove(listener);
    }

    @Override
    public void addActiveIdentityListener(IdentityListener listener) {
        activeIdentityListeners.add(listener);

    }

    @Override
    public void removeActiveIdentityListener(IdentityListener listener) {
        activeIdentityListeners.remove(listener);
    }

    @Override
    public boolean isEmpty() {
        // A missing collection or set counts as empty, as does a set of size zero.
        return collection == null || collection.getIdentities() == null || collection.getIdentities().size() == 0;
    }

    @Override
    public boolean isReadOnly() {
        return store.isReadOnly();
    }
}
