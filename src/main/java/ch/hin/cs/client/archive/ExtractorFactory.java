/*
 * Chooses an Extractor for an archive by the ending of its file name alone, without reading the
 * file, and hands the same FilePermissionManager to every tar extractor it builds.
 */
package ch.hin.cs.client.archive;

import java.io.File;
import java.text.MessageFormat;

public class ExtractorFactory {

	private FilePermissionManager permissionManager;

	public ExtractorFactory(FilePermissionManager permissionManager) {
		if (permissionManager == null) {
			throw new IllegalArgumentException("The FilePermissionManager must not be 'null'!");
		}
		this.permissionManager = permissionManager;
	}

	public Extractor createExtractor(File archiveFile) throws ExtractionException {
		if (archiveFile == null) {
			throw new IllegalArgumentException("The archive file must not be 'null'.");
		}

		String archiveName = archiveFile.getName();

		// This check runs first, so 'x.tar.gz' lands here and not in the '.tar' branch; both
		// endings get a gzip layer around a tar extractor.
		if (archiveName.endsWith(".gz") || archiveName.endsWith(".tgz")) {
			return new GzipExtractor(new TarExtractor(permissionManager));
		}
		if (archiveName.endsWith(".tar")) {
			return new TarExtractor(permissionManager);
		}
		if (archiveName.endsWith(".zip")) {
			return new ZipExtractor();
		}
		// Any other ending ends here; endsWith is case-sensitive, so '.ZIP' also fails.
		throw new ExtractionException(MessageFormat.format("No Extractor found for the archive file {0}.", archiveFile));
	}
}
