package ch.hin.cs.client.config;

import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.config.exception.ConfigurationStoreException;

/**
 * The Configuration interface allows the retrieval, setting, storing and
 * loading of configuration parameters.
 */
public interface Configuration {

    /**
     * Get a boolean.
     * 
     * If the value is not set false is returned.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @return the value of the key.
     */
    boolean getBoolean(String key);

    /**
     * Get a boolean falling back to the defaultValue if the value is not set.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @param defaultValue
     *            the value used if none is set.
     * @return the value of the key.
     */
    boolean getBoolean(String key, boolean defaultValue);

    /**
     * Get an int.
     * 
     * If the value is not set 0 is returned.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @return the value of the key.
     */
    int getInt(String key);

    /**
     * Get an int falling back to the defaultValue if the value is not set.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @param defaultValue
     *            the value used if none is set.
     * @return the value of the key.
     */
    int getInt(String key, int defaultValue);

    /**
     * Get an String.
     * 
     * If the value is not set "" is returned.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @return the value of the key.
     */
    String getString(String key);

    /**
     * Get an String falling back to the defaultValue if the value is not set.
     * 
     * @param key
     *            the key identifying the value to retrieve.
     * @param defaultValue
     *            the value used if none is set.
     * @return the value of the key.
     */
    String getString(String key, String defaultValue);

    /**
     * Returns whether a certain key is present in the configuration.
     * 
     * @param key
     *            the key identifying the value to check.
     * @return whether a certain key is present in the configuration.
     */
    boolean containsKey(String key);

    /**
     * Loads the configuration.
     * 
     * After calling this method, the Configuration object should be ready to
     * use. There is no guarantee that the configuration values set before this
     * call will be present and unaltered after the call.
     * 
     * @throws ConfigurationException
     *             if the load fails.
     */
    void load() throws ConfigurationException;

    /**
     * Removes the configuration value of the key.
     * 
     * After calling this method, the Configuration object should not contain
     * data with the passed key.
     * 
     * @param key
     *            the key identifying the value to remove.
     */
    void remove(String key);

    /**
     * Stores a value to the key identifying the setting.
     * 
     * @param key
     *            the key identifying the value to store.
     * @param value
     *            the value to store.
     */
    void setBoolean(String key, boolean value);

    /**
     * Stores a value to the key identifying the setting.
     * 
     * @param key
     *            the key identifying the value to store.
     * @param value
     *            the value to store.
     */
    void setInt(String key, int value);

    /**
     * Stores a value to the key identifying the setting.
     * 
     * @param key
     *            the key identifying the value to store.
     * @param value
     *            the value to store.
     */
    void setString(String key, String value);

    /**
     * Saves the configuration.
     * 
     * There is no guarantee that calls to this method are persisted.
     * 
     * @throws ConfigurationStoreException
     *             if saving fails.
     * 
     * @see #load
     */
    void save() throws ConfigurationStoreException;

}
