/*
 * Supplies Windows names for the upgrade flow. Unlike the other layouts, it copies one legacy file
 * into a new version, and it installs into the shared upgrade directory rather than a folder for
 * each version.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;

import java.io.File;
import java.io.IOException;

/**
 * Provides the Windows-specific relative locations of relevant files.
 */
public class WindowsInstaller extends AbstractInstaller {
    /**
     * This one relative path is resolved under the content directory as the copy source and under
     * the version folder as the target.
     */
    private static final String preferenceFileName = FileUtils.join(".install4j", "pref_jre.cfg");

    /**
     * Kept here because the base class keeps its own FileUtils field private.
     */
    private FileUtils fileUtils;

    public WindowsInstaller(Configuration config, FileUtils fs, WindowsPlatform platform) {
        super(config, fs, platform);
        this.fileUtils = fs;
    }

    @Override
    public void migrateLegacyConfig(Version installedVersion) throws IOException {
        File source = new File(getContentDirectoryPath(), preferenceFileName);
        File target = new File(getVersionFile(installedVersion), preferenceFileName);
        // When the content directory has no such file, nothing is copied and no error is raised.
        if (fileUtils.fileExists(source)) {
            fileUtils.copyFile(source, target);
        }
    }

    @Override
    public File getTargetDirectory(Version version) {
        // Returns the upgrade directory itself, not a version subfolder, so the version argument
        // is not used.
        return getWritableUpgradeDirectory();
    }

    protected String getArchiveExtension() {
        // The archive ends in .exe while the installer name ends in .zip, e.g.
        // HINClient_windows_2_1_0.exe and HINClient_windows_2_1_0.zip.
        return ".exe";
    }

    protected String getPlatformName() {
        return "windows";
    }

    protected String getInstallerExtension() {
        return ".zip";
    }
}
