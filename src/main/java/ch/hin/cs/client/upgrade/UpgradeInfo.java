/*
 * Immutable record of one upgrade found on disk: its version, its directory, the launcher file
 * inside it, and whether it belongs to all users or to the current user.
 */
package ch.hin.cs.client.upgrade;

import ch.hin.cs.client.core.version.Version;

import java.io.File;

/**
 *
 * Coordinates of a new HIN Client upgrade.
 *
 */
public class UpgradeInfo {
    private final Version version;
    private final File directory;
    private final File launcher;
    private final UpgradeScope scope;

    public UpgradeInfo(Version aVersion, File aDirectory, File aLauncher,
            UpgradeScope aScope) {
        version = aVersion;
        directory = aDirectory;
        launcher = aLauncher;
        scope = aScope;
    }

    public Version getVersion() {
        return version;
    }

    public File getDirectory() {
        return directory;
    }

    public File getLauncher() {
        return launcher;
    }

    public UpgradeScope getScope() {
        return scope;
    }

    @Override
    public String toString() {
        // Renders the four fields in braces, separated by commas.
        return "{" + version + ", " + directory + ", " + launcher + ", "
                + scope + "}";
    }
}
