/*
 * Unchecked exception for failed proxy setting reads and writes, optionally with a cause.
 */
package ch.hin.cs.client.platform.proxy;

public class ProxySettingsException extends RuntimeException {

	public ProxySettingsException(String message) {
		super(message);
	}

	public ProxySettingsException(String message, Throwable cause) {
		super(message, cause);
	}

}
