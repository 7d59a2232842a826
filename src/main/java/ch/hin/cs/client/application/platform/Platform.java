package ch.hin.cs.client.application.platform;

import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.archive.FilePermissionManager;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.smartcard.CardReader;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.input.KeyboardInput;

import java.io.File;
import java.util.Collection;
import java.util.Set;

/**
 * Each operating system family supplies one implementation, chosen by PlatformFactory from the
 * os.name property or the hin.platform setting.
 */
public interface Platform {
    /**
     * Returns the family name of this platform.
     */
    String getFamilyName();

    /**
     * Determines the home directory of the current user.
     */
    File getHomeDirectory();

    /**
     * Creates a platform-specific {@link FilePermissionManager} for the given
     * FileUtils.
     */
    FilePermissionManager createFileSystemOperator(FileUtils fs, ProcessRunner io);

    /**
     * Computes the applications installation directory.
     */
    File getInstallDirectory();

    /**
     * Returns the file with the given name in the current installation directory.
     */
    File getInstallFile(String fileName);

    /**
     * Returns the relative file system path to launch the client, relative to the
     * installation directory.
     * <p>
     * Can be implemented to return a platform-specific relative or absolute name for
     * the executable or launcher script.
     */
    String getLauncherPath();

    /**
     * Returns the name of the local admin-client executable,
     * or null if the platform has none.
     */
    String getAdminLauncherName();

    /**
     * Returns the proxy settings managers for this Platform.
     */
    Collection<ProxySettingsManager> getProxyConfigurations(Configuration configuration);

    /**
     * Creates the platform-specific system tray view object.
     */
    LifecycleListener createSystemTrayView();

    /**
     * Returns the HIN supported Browsers.
     */
    Set<Browser> getSupportedBrowsers();

    /**
     * Returns the object used to open files and links on the desktop. The base implementation
     * loads its class by name and throws IllegalStateException if that fails.
     */
    DesktopOpener createDesktop();

    /**
     * Returns the layout of version directories and upgrade archives for this platform, built on
     * the given configuration and file utilities.
     */
    InstallLayout createInstaller(Configuration config, FileUtils fs);

    /**
     * Creates the smartcard reader, or returns null if none is available.
     */
    CardReader createSmartcardReader();

    /**
     * Returns the keyboard input implementation of this platform.
     */
    KeyboardInput createKeyboardInput();

    /**
     * Checks whether the running Java version is 1.5.
     */
    boolean isJava5();
}
