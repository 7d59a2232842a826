/*
 * Supplies macOS names and locations for the upgrade flow: archives end in .dmg and installers in
 * .tgz, both with the macos prefix, and each version gets its own folder under the writable
 * upgrade directory.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;

import java.io.File;

/**
 * Provides the MacOS-specific relative locations of relevant files.
 */
public class MacInstaller extends AbstractInstaller {

    public MacInstaller(Configuration config, FileUtils fs, MacPlatform platform) {
        super(config, fs, platform);
    }

    @Override
    public File getPayloadFile(Version info) {
        // The payload is the app resources inside the bundle, e.g. <upgrade dir>/<version>/HIN
        // Client.app/Contents/Resources/app.
        return new File(getVersionFile(info), getBundleResourcePath());
    }

    @Override
    public File getTargetDirectory(Version version) {
        return getVersionFile(version);
    }

    protected String getArchiveExtension() {
        return ".dmg";
    }

    protected String getPlatformName() {
        return "macos";
    }

    protected String getInstallerExtension() {
        return ".tgz";
    }

    private String getBundleResourcePath() {
        return FileUtils.join(MacPlatform.PRODUCT_NAME + ".app", "Contents", "Resources", "app");
    }
}
