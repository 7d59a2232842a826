/*
 * Implements the typed reads and writes over the Map held by AbstractConfiguration. Setters store
 * values as strings, and getters turn the stored object into a string and parse it. A value
 * written by setInt therefore reads back unchanged through getInt or getString.
 */
package ch.hin.cs.client.config;

import ch.hin.cs.client.config.source.ConfigurationStore;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @param <E> the form of the configuration data, must be a Map
 */
public abstract class AbstractMapConfiguration<E extends Map<Object, Object>> extends
	AbstractConfiguration<E> {

    private static final Logger log = Logger.getLogger(AbstractMapConfiguration.class);

    protected AbstractMapConfiguration(final ConfigurationStore<E> store, final E map) {
	super(store, map);
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
	final Object o = getValue().get(key);
	// Only a present value whose text is "true", in any case, gives true. Any other present text,
	// such as "yes", gives false rather than the default.
	return (o != null ? Boolean.parseBoolean(String.valueOf(o)) : defaultValue);
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
	final Object o = getValue().get(key);

	if (o != null) {
	    try {
		return Integer.parseInt(String.valueOf(o));
	    } catch (final NumberFormatException e) {
		// A present but unparsable value such as "80a" is logged, and the default is returned.
		log.warn(e);
	    }
	}
	return defaultValue;
    }

    @Override
    public String getString(final String key, final String defaultValue) {
	final Object o = getValue().get(key);
	return (o != null ? String.valueOf(o) : defaultValue);
    }

    @Override
    public boolean containsKey(final String key) {
	return getValue().containsKey(key);
    }

    @Override
    public void remove(final String key) {
	getValue().remove(key);
    }

    @Override
    public void setBoolean(final String key, final boolean value) {
	getValue().put(key, String.valueOf(value));
    }

    @Override
    public void setInt(final String key, final int value) {
	getValue().put(key, String.valueOf(value));
    }

    @Override
    public void setString(final String key, final String value) {
	getValue().put(key, value);
    }

    @Override
    public String toString() {
	return getValue().toString();
    }

}
