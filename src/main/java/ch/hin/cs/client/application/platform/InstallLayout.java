package ch.hin.cs.client.application.platform;

import ch.hin.cs.client.core.version.Version;

import java.io.File;
import java.io.IOException;

/**
 * Maps a release version to the files and directories used when downloading and installing an
 * upgrade.
 */
public interface InstallLayout {
    /**
     * Performs any necessary migration of configuration files
     * into the directory of the given installed version.
     */
    void migrateLegacyConfig(Version installedVersion) throws IOException;

    /**
     * Computes the location of the specified upgrade archive in the platform-specific upgrade directory.
     */
    File getPayloadFile(Version version);

    /**
     * Computes the name of the upgrade archive file name for the platform-specific installer.
     */
    String getArchiveName(Version version);

    /**
     * Directory of an installed version, always below the installation directory.
     */
    File getVersionDirectory(Version version);

    String getInstallerName(Version version);

    /**
     * Directory that the upgrade for the given version is written to; on some platforms all
     * versions share it.
     */
    File getTargetDirectory(Version version);
}
