/*
 * Supplies Unix names for the upgrade flow. Archive and installer names are the same, e.g.
 * HINClient_unix_2_1_0.tar.gz for release 2.1.0, and the target is that version's own folder under
 * the writable upgrade directory.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;

import java.io.File;

/**
 * Provides the Unix-specific relative locations of relevant files.
 */
public class UnixInstaller extends AbstractInstaller {

    public UnixInstaller(Configuration config, FileUtils fs, UnixPlatform platform) {
        super(config, fs, platform);
    }

    @Override
    public File getTargetDirectory(Version version) {
        return getVersionFile(version);
    }

    protected String getArchiveExtension() {
        return ".tar.gz";
    }

    protected String getPlatformName() {
        return "unix";
    }

    protected String getInstallerExtension() {
        return ".tar.gz";
    }

}
