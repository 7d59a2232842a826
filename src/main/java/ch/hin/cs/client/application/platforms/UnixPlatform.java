package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platform.InstallLayout;
import ch.hin.cs.client.archive.FilePermissionManager;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.desktop.LinuxDesktop;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * Unix/Linux platform implementation.
 */
public class UnixPlatform extends AbstractPlatform {

    @Override
    protected String getInstallFolderName() {
        // <home>/./.HIN/HIN Client
        return ".";
    }

    public FilePermissionManager createFileSystemOperator(FileUtils fs, ProcessRunner io) {
        return new FilePermissionGranter();
    }

    /**
     * Adds a dot to the product directory to
     * create the Unix application folder name.
     */
    protected String getProductFolderName() {
        // Yields .HIN/HIN Client, so the full path is <home>/./.HIN/HIN Client.
        return '.' + super.getProductFolderName();
    }

    @Override
    public String getLauncherPath() {
        // The launcher is HIN Client/hinclient, always with a forward slash.
        return PRODUCT_NAME + "/" + getExecutableName();
    }

    /**
     * Returns the proxy settings managers for Linux, which doesnt have any.
     */
    public Collection<ProxySettingsManager> getProxyConfigurations(Configuration configuration) {
        // Empty list, so no browser proxy settings are changed on this platform.
        return Collections.emptyList();
    }

    /**
     * No browsers are supported on this platform.
     */
    public Set<Browser> getSupportedBrowsers() {
       return Collections.emptySet();
    }

    public String getFamilyName() {
        return "unix";
    }

    public InstallLayout createInstaller(Configuration config, FileUtils fs) {
        return new UnixInstaller(config, fs, this);
    }

    public DesktopOpener createDesktop() {
        return new LinuxDesktop();
    }
}
