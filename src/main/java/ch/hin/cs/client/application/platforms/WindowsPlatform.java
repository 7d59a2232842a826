/*
 * Provides the Windows answers to the Platform queries. Paths start at the APPDATA environment
 * variable instead of the user's home, so getBaseDirectory is replaced and the install-folder hook
 * throws. The inherited product folder then gives %APPDATA%\HIN\HIN Client as the install
 * directory. Internet Explorer is the only supported browser and the only proxy target. File
 * permissions are left as they are, and the installer, desktop and tray view are the Windows
 * kinds. DevPlatform extends this class and overrides getBaseDirectory again.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platform.InstallLayout;
import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.archive.FilePermissionManager;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.archive.NoOpFilePermissionManager;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.platform.proxy.ImproperShutdownProxyManager;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.proxy.ie.InternetExplorerProxy;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.desktop.WindowsDesktop;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Windows platform implementation.
 */
public class WindowsPlatform extends AbstractPlatform {

    /**
     * Read once when the object is created; if APPDATA is not set the value is null, and new
     * File(null) in getBaseDirectory throws a NullPointerException.
     */
    private String appDataDirectory = System.getenv("APPDATA");

    /**
     * Replaces the home-plus-folder computation, so this path never reaches getInstallFolderName.
     */
    public File getBaseDirectory() {
        return new File(appDataDirectory);
    }

    @Override
    protected String getInstallFolderName() {
        // Throws because the base directory here does not come from a folder name; DevPlatform
        // overrides this method to return config, so it never reaches this line.
        throw new ApplicationRuntimeException("Method must not be called");
    }

    public FilePermissionManager createFileSystemOperator(FileUtils fs, ProcessRunner io) {
        // File permissions are left unchanged, and both arguments are ignored.
        return new NoOpFilePermissionManager();
    }

    // - overridden AbstractPlatform methods ---------------------------------------------------------------------------

    /**
     * Returns the main program executable file name.
     */
    @Override
    public String getExecutableName() {
        // The inherited getLauncherPath returns this name, so the launcher sits directly in the
        // install directory.
        return "hinclient.exe";
    }

    /**
     * Returns the local admin-client executable file name.
     */
    @Override
    public String getAdminExecutableName() {
        // The inherited getAdminLauncherName returns this name, while macOS and Unix inherit null.
        return "hinclientadmin.exe";
    }

    // - optional Facade implementations -------------------------------------------------------------------------------


    /**
     * Gets the proxy settings managers for Windows.
     */
    @Override
    public Collection<ProxySettingsManager> getProxyConfigurations(Configuration configuration) {
        List<ProxySettingsManager> result = new ArrayList<ProxySettingsManager>();
        // Exactly one manager: the Internet Explorer proxy wrapped with the configuration and the
        // key proxy.internetexplorer.active; unlike the Safari manager, it gets no content
        // directory.
        result.add(new ImproperShutdownProxyManager(
                new InternetExplorerProxy(),
                configuration,
                "proxy.internetexplorer.active"));
        return result;
    }

    /**
     * Creates a WindowsSystemTrayView to add the HIN Client
     * to the Windows System Tray.
     */
    @Override
    public LifecycleListener createSystemTrayView() {
        try {
            // Loads the same class by name as the AbstractPlatform default. A missing or
            // non-instantiable class reaches the caller as an IllegalStateException rather than a
            // null view.
            return (LifecycleListener) Class.forName("ch.hin.cs.client.ui.tray.WindowsSystemTrayView").newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        }
    }

    // - required Facade implementations -------------------------------------------------------------------------------

    public String getFamilyName() {
        // Same string as the platform name that WindowsInstaller puts into archive names.
        return "windows";
    }

    // - tentative optional Facade/Interface implementations -----------------------------------------------------------

    @Override
    public DesktopOpener createDesktop() {
        return new WindowsDesktop();
    }

    @Override
    public Set<Browser> getSupportedBrowsers() {
        return EnumSet.of(Browser.INTERNET_EXPLORER);
    }

    @Override
    public InstallLayout createInstaller(Configuration config, FileUtils fs) {
        // Passing this makes the installer fall back to %APPDATA%\HIN\HIN Client\versions when the
        // content directory is unusable.
        return new WindowsInstaller(config, fs, this);
    }
}
