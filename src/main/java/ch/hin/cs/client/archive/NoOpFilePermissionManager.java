/*
 * FilePermissionManager that ignores every request, leaving file permissions untouched.
 */
package ch.hin.cs.client.archive;

import java.io.File;

public class NoOpFilePermissionManager implements FilePermissionManager {

	@Override
	public void setPermissions(File file, FilePermission filePermission) {
		// do nothing
	}
}
