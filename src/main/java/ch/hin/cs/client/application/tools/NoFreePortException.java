/*
 * Checked exception raised when a port search finds no usable port in its range.
 */
package ch.hin.cs.client.application.tools;

public class NoFreePortException extends Exception {
    public NoFreePortException(String message) {
        super(message);
    }
}
