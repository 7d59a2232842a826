/*
 * Holds one configuration value of type E and the store it comes from, so subclasses only supply
 * typed reads and writes on that value. The one-argument getters forward to the two-argument ones
 * with the defaults false, 0 and "".
 */
package ch.hin.cs.client.config;

import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.config.exception.ConfigurationStoreException;
import ch.hin.cs.client.config.source.ConfigurationStore;

public abstract class AbstractConfiguration<E> implements Configuration {

    private final ConfigurationStore<E> store;
    private E value;

    protected AbstractConfiguration(final ConfigurationStore<E> store, final E value) {
        this.store = store;
        this.value = value;
    }

    @Override
    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    protected E getValue() {
        return value;
    }

    @Override
    public int getInt(final String key) {
        return getInt(key, 0);
    }

    @Override
    public String getString(final String key) {
        return getString(key, "");
    }

    @Override
    public void load() throws ConfigurationException {
        // Discards any values set since construction or since the last load, because the store's
        // result becomes the new value.
        value = store.load();
    }

    @Override
    public void save() throws ConfigurationStoreException {
        // Writes whatever the current value holds, including unsaved setter changes.
        store.save(value);
    }

}
