package ch.hin.cs.client.core.identity.file;

import ch.hin.cs.client.core.identity.store.IdentityCollection;
import ch.hin.cs.client.core.identity.store.IdentityRegistryBase;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistryImpl;

import java.io.File;

/**
 * Keeps the identities in one XML file; a missing file is an empty registry.
 */
public class IdentityFileRegistry extends IdentityRegistryBase {

    private final File file;

    public IdentityFileRegistry(String path, IdentityStore store) {
        super(store);
        file = new File(path);
    }

    public IdentityRegistryImpl getRegistry() {
        return new IdentityRegistryImpl(this);
    }

    @Override
    public IdentityCollection createIdentityConfig() {
        return file.exists() ? getStore().read(file) : new IdentityCollection();
    }

    @Override
    public boolean isPersistent() {
        return true;
    }

    @Override
    public void persist(IdentityCollection collection) {
        getStore().write(collection, file);
    }
}
