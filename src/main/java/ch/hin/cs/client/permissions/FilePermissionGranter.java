/*
 * Applies a FilePermission to an existing file through java.io.File's read, write and execute
 * setters, in that order, throwing PermissionException at the first setter that reports failure.
 */
package ch.hin.cs.client.permissions;

import ch.hin.cs.client.archive.FilePermission;
import ch.hin.cs.client.archive.FilePermissionManager;
import ch.hin.cs.client.archive.PermissionException;

import java.io.File;
import java.text.MessageFormat;

public class FilePermissionGranter implements FilePermissionManager {

    @Override
    public void setPermissions(File file, FilePermission fp) throws PermissionException {
        // A null or missing file is rejected before any permission changes.
        if (file == null || !file.exists()) {
            throw new PermissionException("Cannot grant the specified permissions for a missing file!");
        }

        // The owner-only flag is true only when the owner has the right and neither group nor
        // other does. So granting it to group or other widens the setter to all users, since
        // java.io.File cannot target a group alone.
        boolean ownerOnlyRead = canReadOnlyOwner(fp);
        if (!file.setReadable(fp.canReadAny(), ownerOnlyRead)) {
            throw new PermissionException(MessageFormat.format("Could not set the read permission for file {0}!", file));
        }

        boolean ownerOnlyWrite = canWriteOnlyOwner(fp);
        // If this or the execute step fails, the permissions already set by earlier steps are
        // kept.
        if (!file.setWritable(fp.canWriteAny(), ownerOnlyWrite)) {
            throw new PermissionException(MessageFormat.format("Could not set the write permission for file {0}!", file));
        }

        boolean ownerOnlyExecution = canExecuteOnlyOwner(fp);
        if (!file.setExecutable(fp.canExecuteAny(), ownerOnlyExecution)) {
            throw new PermissionException(MessageFormat.format("Could not set the execute permission for file {0}!", file));
        }
    }

    private boolean canExecuteOnlyOwner(FilePermission fp) {
        return fp.canExecuteOwner() && !fp.canExecuteGroup() && !fp.canExecuteOther();
    }

    private boolean canReadOnlyOwner(FilePermission fp) {
        return fp.canReadOwner() && !fp.canReadGroup() && !fp.canReadOther();
    }

    private boolean canWriteOnlyOwner(FilePermission fp) {
        return fp.canWriteOwner() && !fp.canWriteGroup() && !fp.canWriteOther();
    }
}
