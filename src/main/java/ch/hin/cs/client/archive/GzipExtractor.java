/*
 * Unpacks a gzip archive by decompressing it into a tar file next to the archive, then passing
 * that file to the wrapped extractor. The wrapped extractor is fixed at construction and must not
 * be null. Checked failures are rethrown through sneakyThrow, since Extractor.extract declares
 * none.
 */
package ch.hin.cs.client.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.Logger;

public class GzipExtractor extends AbstractExtractor {

	private static final Logger logger = Logger.getLogger(GzipExtractor.class);

	private Extractor extractor;

	public GzipExtractor(Extractor extractor) {
		if (extractor == null) {
			throw new IllegalArgumentException("The Extractor must not be 'null'!");
		}

		this.extractor = extractor;
	}

	@Override
	public void extract(File archiveFile, File targetDirectory) {
		try {
			logger.info("Starting extracting " + archiveFile.getAbsolutePath() + "...");

			// Only the archive is checked here; the target directory is left to the wrapped
			// extractor.
			checkArchiveFile(archiveFile);

			InputStream archiveIn = null;
			GZIPInputStream gzipIn = null;
			BufferedOutputStream fileOut = null;

			try {
				// Any existing file with this name in the archive's directory is overwritten by
				// the FileOutputStream below.
				File tarFile = getTarFile(archiveFile);
				archiveIn = openArchive(archiveFile);
				gzipIn = new GZIPInputStream(archiveIn);
				fileOut = new BufferedOutputStream(new FileOutputStream(tarFile));

				IoUtils.copyStream(gzipIn, fileOut);
				// The buffered rest must reach the file before the wrapped extractor reads it.
				fileOut.flush();

				// The wrapped extractor reads the tar file while fileOut is still open.
				extractor.extract(tarFile, targetDirectory);
			}
			catch (IOException e) {
				throw new ExtractionException("Could not properly extract the files from the GZIP archive!", e);
			}
			finally {
				// These close calls leave the tar file in place next to the archive.
				IoUtils.closeQuietly(gzipIn);
				IoUtils.closeQuietly(archiveIn);
				IoUtils.closeQuietly(fileOut);
			}
		}
		catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	private File getTarFile(File archiveFile) {
		// 'data.tgz' contains no '.gz', so it becomes 'data.tar' by the second replace;
		// 'data.tar.gz' becomes 'data.tar' by the first.
		String tarFileName = archiveFile.getName().replace(".gz", "").replace(".tgz", ".tar");
		return new File(archiveFile.getParent(), tarFileName);
	}
}
