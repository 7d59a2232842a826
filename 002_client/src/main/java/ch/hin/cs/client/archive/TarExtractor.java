package ch.hin.cs.client.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.log4j.Logger;

/**
 * Unpacks a TAR archive and applies the permission bits stored for each file through the
 * FilePermissionManager.
 */
public class TarExtractor extends AbstractExtractor {

	private static final Logger logger = Logger.getLogger(TarExtractor.class);

	private FilePermissionManager permissionManager;

	public TarExtractor(FilePermissionManager permissionManager) {
		if (permissionManager == null) {
			throw new IllegalArgumentException("The FilePermissionManager must not be 'null'!");
		}

		this.permissionManager = permissionManager;
	}

	@Override
	public void extract(File archiveFile, File targetDirectory) {
		try {
			logger.info("Starting extracting " + archiveFile.getAbsolutePath() + "...");

			checkArchiveFile(archiveFile);
			prepareTargetDirectory(targetDirectory);

			InputStream archiveIn = null;
			TarArchiveInputStream tarIn = null;

			try {
				archiveIn = openArchive(archiveFile);
				tarIn = new TarArchiveInputStream(archiveIn);

				TarArchiveEntry entry;
				while ((entry = tarIn.getNextEntry()) != null) {
					File file = new File(targetDirectory, entry.getName());
					if (entry.isDirectory()) {
						createDirectory(file);
					}
					else {
						createDirectory(file.getParentFile());
						writeFile(tarIn, file);
						// The stored mode may carry the file type bits, which FilePermission rejects.
						permissionManager.setPermissions(file, new FilePermission(entry.getMode() & 0777));
					}
				}
			}
			catch (IOException e) {
				throw new ExtractionException("Could not properly extract the files from the TAR archive!", e);
			}
			catch (PermissionException e) {
				throw new ExtractionException("Could not set the file permissions of an extracted file!", e);
			}
			finally {
				IoUtils.closeQuietly(tarIn);
				IoUtils.closeQuietly(archiveIn);
			}
		}
		catch (Throwable t) {
			// Rethrows checked exceptions unchanged, since extract declares none.
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it, as the Extractor interface declares none
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
