/*
 * Checked exception for configuration failures, carrying a message and optionally a cause.
 */
package ch.hin.cs.client.config.exception;

public class ConfigurationException extends Exception {

	public ConfigurationException(final String message) {
		super(message);
	}

	public ConfigurationException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
