package ch.hin.cs.client.archive;

import java.io.File;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;

/**
 * Unpacks a TAR archive and applies the permission bits stored for each file through the
 * FilePermissionManager.
 */
public class TarExtractor extends AbstractExtractor {

	private FilePermissionManager permissionManager;

	public TarExtractor(FilePermissionManager permissionManager) {
		if (permissionManager == null) {
			throw new IllegalArgumentException("The FilePermissionManager must not be 'null'!");
		}

		this.permissionManager = permissionManager;
	}

	@Override
	public void extract(File archiveFile, File targetDirectory) {
		extractEntries(archiveFile, targetDirectory, "TAR", TarArchiveInputStream::new);
	}

	@Override
	protected void extracted(ArchiveEntry entry, File file) throws PermissionException {
		// The stored mode may carry the file type bits, which FilePermission rejects.
		permissionManager.setPermissions(file, new FilePermission(((TarArchiveEntry) entry).getMode() & 0777));
	}
}
