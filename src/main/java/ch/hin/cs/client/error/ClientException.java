/*
 * Checked exception that carries only a message, with no cause.
 */
package ch.hin.cs.client.error;

public class ClientException extends Exception {

	public ClientException(String message) {
		super(message);
	}
}
