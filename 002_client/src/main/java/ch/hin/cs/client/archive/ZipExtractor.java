package ch.hin.cs.client.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.log4j.Logger;

/**
 * Unpacks a ZIP archive. ZIP archives serve Windows, where no file modes are applied.
 */
public class ZipExtractor extends AbstractExtractor {

	private static final Logger logger = Logger.getLogger(ZipExtractor.class);

	@Override
	public void extract(File archiveFile, File targetDirectory) {
		try {
			logger.info("Starting extracting " + archiveFile.getAbsolutePath() + "...");

			checkArchiveFile(archiveFile);
			prepareTargetDirectory(targetDirectory);

			InputStream archiveIn = null;
			ZipInputStream zipIn = null;

			try {
				archiveIn = openArchive(archiveFile);
				zipIn = new ZipInputStream(archiveIn);

				ZipEntry entry;
				while ((entry = zipIn.getNextEntry()) != null) {
					File file = new File(targetDirectory, entry.getName());
					if (entry.isDirectory()) {
						createDirectory(file);
					}
					else {
						createDirectory(file.getParentFile());
						writeFile(zipIn, file);
					}
				}
			}
			catch (IOException e) {
				throw new ExtractionException("Could not properly extract the files from the ZIP archive!", e);
			}
			finally {
				IoUtils.closeQuietly(zipIn);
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
