package ch.hin.cs.client.archive;

import java.io.File;

/**
 * Unpacks an archive into a directory. It declares no checked exception, so GzipExtractor rethrows
 * ExtractionException unchecked.
 */
public interface Extractor {

	/**
	 * Extract the files which are contained in the given archive and place the extracted files into the target
	 * directory.
	 *
	 * @param archiveFile
	 *            the archive file to extract
	 * @param targetDirectory
	 *            the directory where to place the extracted files; directories will be created if necessary;
	 *            the directory must not be 'null'!
	 *
	 * @throws ExtractionException
	 */
	void extract(File archiveFile, File targetDirectory);
}
