/*
 * Checked exception for permissions that cannot be applied, with a message only.
 */
package ch.hin.cs.client.archive;

public class PermissionException extends Exception {

	public PermissionException(String message) {
		super(message);
	}
}
