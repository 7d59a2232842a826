package ch.hin.cs.client.archive;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.function.Function;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.log4j.Logger;

/**
 * Shared checks and file helpers for extractors; depending on the method, a failure is thrown as
 * ExtractionException or only logged.
 */
public abstract class AbstractExtractor implements Extractor {

	private static final Logger logger = Logger.getLogger(AbstractExtractor.class);

	/**
	 * Checks whether the specified file is a valid archive file. No reading or writing of the file will be done here.
	 *
	 * @param archiveFile
	 *            the archive file to check
	 * @throws ExtractionException
	 *             if the file is not valid
	 */
	protected void checkArchiveFile(File archiveFile) throws ExtractionException {
		if (archiveFile == null) {
			throw new ExtractionException("The archive file must not be 'null'!");
		}

		// Rejects both missing paths and directories.
		if (!archiveFile.isFile()) {
			throw new ExtractionException("The archive file does not exist or is not a file!");
		}
	}

	/**
	 * Prepares the target directory and creates it if necessary.
	 *
	 * @param targetDirectory
	 *            the target directory to prepare
	 * @throws ExtractionException
	 *             if the target directory could not be created at all
	 */
	protected void prepareTargetDirectory(File targetDirectory) throws ExtractionException {
		if (targetDirectory == null) {
			throw new ExtractionException("The target directory must not be 'null'!");
		}

		// An existing directory is reused as is; an existing plain file aborts.
		if (targetDirectory.exists()) {
			if (!targetDirectory.isDirectory()) {
				throw new ExtractionException("The target directory is not of type directory!");
			}
		}
		else {
			// mkdirs also creates missing parents; false means the directory could not be created.
			if (!targetDirectory.mkdirs()) {
				throw new ExtractionException("Could not properly create the target directory!");
			}
		}
	}

	/**
	 * Creates a directory for the specified file including all missing parent directories and sets the last modified time.
	 *
	 * @param file
	 *            the file whose directories shall be created
	 */
	protected void createDirectory(File file) {
		// Existing paths are left untouched, including their modification time.
		if (file == null || file.exists()) {
			return;
		}
		// Failure is only logged; the caller is not told.
		if (!file.mkdirs()) {
			logger.warn(MessageFormat.format("Could not create the directory {0}.", file));
			return;
		}
		// Only newly created directories get the current time.
		touchFile(file);
	}

	/**
	 * Opens an archive file for reading and returns the InputStream.
	 *
	 * @param archiveFile
	 *            the archive file to open
	 * @return the InputStream for the archive file
	 * @throws ExtractionException
	 *             if the file could not be opened properly
	 */
	protected InputStream openArchive(File archiveFile) throws ExtractionException {
		InputStream archiveIn = null;

		try {
			// Buffered so that small reads by archive readers do not each reach the file system.
			archiveIn = new BufferedInputStream(new FileInputStream(archiveFile));
		}
		catch (FileNotFoundException e) {
			IoUtils.closeQuietly(archiveIn);
			throw new ExtractionException("Could not open the archive file!", e);
		}

		return archiveIn;
	}

	/**
	 * Writes the remaining content of the stream into the file, replacing an existing file. The stream is not closed.
	 *
	 * @param in
	 *            the stream to copy from
	 * @param file
	 *            the file to write
	 * @throws IOException
	 *             if the file could not be written
	 */
	protected void writeFile(InputStream in, File file) throws IOException {
		OutputStream fileOut = null;
		try {
			fileOut = new BufferedOutputStream(new FileOutputStream(file));
			IoUtils.copyStream(in, fileOut);
		}
		finally {
			IoUtils.closeOrThrow(fileOut);
		}
	}

	/**
	 * Sets the last modified time for the specified file.
	 *
	 * @param file
	 *            the file whose last modified time should be set
	 */
	protected void touchFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		// A failed timestamp update is only logged, never thrown.
		if (!file.setLastModified(System.currentTimeMillis())) {
			logger.warn(MessageFormat.format("Could not set the last modified time for the file or directory {0}.", file));
		}
	}

	/**
	 * Unpacks each entry that the stream made by openEntries reads from the archive into the target directory,
	 * handing every file written to extracted. Failures are rethrown unchanged, as extract declares none.
	 *
	 * @param archiveType
	 *            the name of the archive format in the error message
	 */
	protected void extractEntries(File archiveFile, File targetDirectory, String archiveType,
			Function<InputStream, ? extends ArchiveInputStream<?>> openEntries) {
		try {
			logger.info("Starting extracting " + archiveFile.getAbsolutePath() + "...");

			checkArchiveFile(archiveFile);
			prepareTargetDirectory(targetDirectory);

			InputStream archiveIn = null;
			ArchiveInputStream<?> entriesIn = null;

			try {
				archiveIn = openArchive(archiveFile);
				entriesIn = openEntries.apply(archiveIn);

				ArchiveEntry entry;
				while ((entry = entriesIn.getNextEntry()) != null) {
					File file = new File(targetDirectory, entry.getName());
					String targetPath = targetDirectory.getCanonicalPath();
					String filePath = file.getCanonicalPath();
					if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator)) {
						throw new ExtractionException("The archive entry " + entry.getName() + " lies outside the target directory!");
					}
					if (entry.isDirectory()) {
						createDirectory(file);
					}
					else {
						createDirectory(file.getParentFile());
						writeFile(entriesIn, file);
						extracted(entry, file);
					}
				}
			}
			catch (IOException e) {
				throw new ExtractionException("Could not properly extract the files from the " + archiveType + " archive!", e);
			}
			catch (PermissionException e) {
				throw new ExtractionException("Could not set the file permissions of an extracted file!", e);
			}
			finally {
				IoUtils.closeQuietly(entriesIn);
				IoUtils.closeQuietly(archiveIn);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Called by extractEntries for each file it has written; does nothing here.
	 */
	protected void extracted(ArchiveEntry entry, File file) throws PermissionException {
	}

	// Rethrows a checked exception without declaring it, as the Extractor interface declares none
	@SuppressWarnings("unchecked")
	protected static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
