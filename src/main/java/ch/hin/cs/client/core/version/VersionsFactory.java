package ch.hin.cs.client.core.version;

/**
 * Loads the catalogue of the released versions.
 */
public interface VersionsFactory {

	VersionCatalog getVersionCatalog() throws VersionCatalogException;
}
