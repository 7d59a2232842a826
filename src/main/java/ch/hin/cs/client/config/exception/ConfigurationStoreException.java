/*
 * Checked exception for store read or write failures; catching ConfigurationException also catches
 * it.
 */
package ch.hin.cs.client.config.exception;

public class ConfigurationStoreException extends ConfigurationException {

	public ConfigurationStoreException(final String message) {
		super(message);
	}

	public ConfigurationStoreException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
