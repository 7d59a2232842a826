/*
 * Checked exception with a message and an optional cause, thrown when fetching the white list
 * fails.
 */
package ch.hin.cs.client.whitelist;

/**
 * Exception for the white list.
 *
 */
public class WhiteListException extends Exception {

    public WhiteListException(String message) {
        super(message);
    }

    public WhiteListException(String message, Throwable cause) {
        super(message, cause);
    }

}
