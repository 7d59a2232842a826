/*
 * Applies a FilePermission to a file, signalling failure with PermissionException.
 */
package ch.hin.cs.client.archive;

import java.io.File;

public interface FilePermissionManager {

	void setPermissions(File file, FilePermission filePermission) throws PermissionException;
}
