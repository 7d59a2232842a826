package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.application.platform.InstallLayout;
import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.version.Version;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Base implementation for {@link InstallLayout}s.
 * Based on an abstract set of methods, it provides concrete implementations of the installation-related methods.
 */
public abstract class AbstractInstaller implements InstallLayout {
    private static final Logger log = Logger.getLogger(AbstractInstaller.class);

    private Configuration configuration;

    private FileUtils fileSystem;

    private Platform platform;

    /**
     * All three collaborators are required; a null fails here rather than at the first path
     * lookup.
     */
    public AbstractInstaller(Configuration config, FileUtils fs, Platform platform) {
        if (config == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        if (fs == null) {
            throw new IllegalArgumentException("The FileSystemOperator must not be 'null'!");
        }
        if (platform == null) {
            throw new IllegalArgumentException("The Platform must not be 'null'!");
        }
        this.configuration = config;
        this.fileSystem = fs;
        this.platform = platform;
    }

    public void migrateLegacyConfig(Version installedVersion) throws IOException {
        // no-op by default
    }

    public File getPayloadFile(Version version) {
        // By default the payload is the version entry itself in the upgrade directory, for example
        // <upgrade>/3.1.2.
        return getVersionFile(version);
    }

    public String getArchiveName(Version version) {
        // Example: platform windows, version 3.1.2 and extension .exe give
        // HINClient_windows_3_1_2.exe.
        return MessageFormat.format("HINClient_{0}_{1}{2}", getPlatformName(),
                version.getRelease().getVersionString().replace('.', '_'),
                getArchiveExtension());
    }

    public File getVersionDirectory(Version version) {
        // Always below the installation directory, for example <install>/versions/3.1.2, whereas
        // getVersionFile may resolve into the content directory instead.
        return new File(platform.getInstallDirectory(), FileUtils.join("versions", version.getRelease().getVersionString()));
    }

    /**
     * Gets the versioned file name of the installer for the specified release.
     *
     * @param info The specification of the version to get the name for.
     * @return The version's installer name.
     */
    public String getInstallerName(Version info) {
        // Same pattern as getArchiveName but with the installer extension, for example
        // HINClient_windows_3_1_2.zip.
        return MessageFormat.format("HINClient_{0}_{1}{2}", getPlatformName(),
                        info.getRelease().getVersionString().replace('.', '_'),
                        getInstallerExtension());
    }

    protected final String getContentDirectoryPath() {
        return configuration.getString("content.directory.path");
    }

    protected final File resolveVersionFile(String versionName) {
        return new File(getWritableUpgradeDirectory(), versionName);
    }

    protected final File getVersionFile(Version info) {
        return resolveVersionFile(info.getRelease().getVersionString());
    }

    protected abstract String getArchiveExtension();

    protected abstract String getPlatformName();

    protected abstract String getInstallerExtension();

    /**
     * Gets the most suitable upgrade target directory.
     *
     * Uses the global content directory if it is writable or can be created,
     * and falls back to the installation directory otherwise.
     */
    protected final File getWritableUpgradeDirectory() {
        File result = null;
        String contentDirString = configuration.getString("content.directory.path");
        // If content.directory.path is unset, the candidate is the relative path versions with no
        // parent. It is then used only if it already exists and is writable.
        File globalUpgradeDirectory = new File(contentDirString, "versions");
        log.info("check can write global upgrade directory " + globalUpgradeDirectory);
        // A directory that exists and is writable is used as is. A missing one is used if its
        // parent exists and is writable; this method creates nothing itself.
        if (fileSystem.fileExists(globalUpgradeDirectory) && fileSystem.isWritableDirectory(globalUpgradeDirectory)) {
            // The directory exists and is writable, it is obviously appropriate
            result = globalUpgradeDirectory;
        } else if (fileSystem.fileExists(globalUpgradeDirectory) == false
                && globalUpgradeDirectory.getParentFile() != null
                && fileSystem.fileExists(globalUpgradeDirectory.getParentFile())
                && fileSystem.isWritableDirectory(globalUpgradeDirectory.getParentFile())) {
            // The directory can be created by us, so it is also appropriate
            result = globalUpgradeDirectory;
        } else {
            // The directory is unsuitable, the fallback is the installation directory.
            result = new File(platform.getInstallDirectory(), "versions");
        }
        log.info(MessageFormat.format("The writable upgrade directory is {0}.", result));
        return result;
    }
}
