/*
 * Checked exception whose only constructor wraps another Throwable as its cause.
 */
package ch.hin.cs.client.smartcard;

public class SmartcardException extends Exception {

	public SmartcardException(Throwable ex) {
		super(ex);
	}
}
