/*
 * An application exception that only passes a message and a cause on to ApplicationException.
 */
package ch.hin.cs.client.application.startup;

import ch.hin.common.exception.ApplicationException;

public class InitializationException extends ApplicationException {

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
