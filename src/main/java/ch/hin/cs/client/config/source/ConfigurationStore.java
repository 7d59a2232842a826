/*
 * Loads and saves a whole configuration value of type E at once.
 */
package ch.hin.cs.client.config.source;

import ch.hin.cs.client.config.exception.ConfigurationStoreException;

public interface ConfigurationStore<E> {

	void save(E value) throws ConfigurationStoreException;

	E load();

}
