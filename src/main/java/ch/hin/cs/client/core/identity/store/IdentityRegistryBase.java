package ch.hin.cs.client.core.identity.store;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;

/**
 * Where an identity registry loads its identities from and persists its changes to.
 */
public abstract class IdentityRegistryBase {

    private final IdentityStore store;

    public IdentityRegistryBase(IdentityStore store) {
        this.store = store;
    }

    protected IdentityStore getStore() {
        return store;
    }

    /**
     * @return the identities to start the registry with
     */
    public abstract IdentityCollection createIdentityConfig();

    public abstract boolean isPersistent();

    public abstract void persist(IdentityCollection collection);

    public boolean isReadOnly() {
        return !isPersistent();
    }

    public void validate(Identity identity) {
        if (identity.getLoginName() == null || identity.getLoginName().length() == 0) {
            throw new IdentityRegistryException("an identity needs a login name");
        }
    }
}
