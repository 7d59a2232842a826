/*
 * Unchecked exception with a message only, thrown when a configuration write is refused.
 */
package ch.hin.cs.client.config.exception;

public class ConfigurationRuntimeException extends RuntimeException {

	public ConfigurationRuntimeException(final String message) {
		super(message);
	}

}
