package ch.hin.cs.client.archive;

import java.io.File;

import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

/**
 * Unpacks a ZIP archive. ZIP archives serve Windows, where no file modes are applied.
 */
public class ZipExtractor extends AbstractExtractor {

	@Override
	public void extract(File archiveFile, File targetDirectory) {
		extractEntries(archiveFile, targetDirectory, "ZIP", ZipArchiveInputStream::new);
	}
}
