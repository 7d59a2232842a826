package ch.hin.cs.client.core.version;

/**
 * The version catalogue could not be loaded.
 */
public class VersionCatalogException extends Exception {

	public VersionCatalogException(String message) {
		super(message);
	}

	public VersionCatalogException(String message, Throwable cause) {
		super(message, cause);
	}
}
