/*
 * Checked exception carrying a connection failure message and its underlying cause.
 */
package ch.hin.cs.client.connection;

public class ConnectionException extends Exception {

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

}
