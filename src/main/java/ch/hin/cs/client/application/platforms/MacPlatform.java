/*
 * Provides the macOS answers to the Platform queries. AbstractPlatform joins the home directory,
 * the folder name returned here and HIN/HIN Client to form the install directory. Safari is the
 * only supported browser and the only proxy target. The launcher path points inside the
 * application bundle, and the installer, desktop, keyboard and smartcard objects are the macOS
 * kinds.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platform.InstallLayout;
import ch.hin.cs.client.archive.FilePermissionManager;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.archive.ProcessRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.platform.proxy.ImproperShutdownProxyManager;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.platform.proxy.mac.SafariProxySettingsManager;
import ch.hin.cs.client.smartcard.CardReader;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.desktop.MacDesktop;
import ch.hin.cs.client.ui.input.KeyboardInput;
import ch.hin.cs.client.ui.input.paste.MacKeyboardInput;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * MacOS X platform implementation.
 */
public class MacPlatform extends AbstractPlatform {
    private static final Logger log = Logger.getLogger(MacPlatform.class);

    /**
     * The slash inside the folder name is read as a separator by java.io.File, so this one string
     * stands for two folder levels.
     */
    @Override
    protected String getInstallFolderName() {
        // <home>/Library/Application Support/HIN/HIN Client
        return "Library/Application Support";
    }

    /**
     * Returns a new FilePermissionGranter object.
     */
    public FilePermissionManager createFileSystemOperator(FileUtils fs, ProcessRunner io) {
        // Both arguments are ignored; every call returns a new granter.
        return new FilePermissionGranter();
    }

    /**
     * Gets the proxy settings managers for MacOS.
     */
    public Collection<ProxySettingsManager> getProxyConfigurations(Configuration configuration) {
        // The list always holds exactly one manager.
        List<ProxySettingsManager> result = new ArrayList<ProxySettingsManager>();

        String contentDirectoryPath = configuration.getString("content.directory.path");
        // The Safari manager gets the content directory path, and the wrapper gets the
        // configuration together with the key proxy.safari.active.
        result.add(new ImproperShutdownProxyManager(
                new SafariProxySettingsManager(contentDirectoryPath),
                configuration,
                "proxy.safari.active"));

        return result;
    }


    // - overridden AbstractPlatform methods ---------------------------------------------------------------------------

    @Override
    public String getExecutableName() {
        return "JavaApplicationStub";
    }

    @Override
    public String getLauncherPath() {
        // Resolved relative to the install directory, e.g. HIN
        // Client.app/Contents/MacOS/JavaApplicationStub; the slashes are written into the string
        // rather than taken from the platform separator.
        return PRODUCT_NAME + ".app" + "/" + "Contents" + "/" + "MacOS" + "/" + getExecutableName();
    }

    public Set<Browser> getSupportedBrowsers() {
       // EnumSet.of builds a new mutable set on each call.
       return EnumSet.of(Browser.SAFARI);
    }

    // - required Facade/Interface implementations ---------------------------------------------------------------------



    public String getFamilyName() {
        // Same string as the platform name that MacInstaller puts into archive names.
        return "macos";
    }

    // - tentative optional Facade/Interface implementations -----------------------------------------------------------

    @Override
    public InstallLayout createInstaller(Configuration config, FileUtils fs) {
        // Passing this makes the installer fall back to this platform's install directory when the
        // content directory is unusable.
        return new MacInstaller(config, fs, this);
    }

    /**
     * Replaces the AbstractPlatform version, which loads a different reader class and catches
     * every Exception rather than these three.
     */
    public CardReader createSmartcardReader() {
        // rather then providing ClassNotFound errors try to fail gently by returning null
        if (isJava5()) {
            log.debug("Java 5 detected, no smartcard reader available");
            return null;
        } else {
            CardReader reader = null;
            try {
                // Loading by name means a missing class only logs a warning and leaves the result
                // null; exceptions thrown by the constructor itself are not caught and reach the
                // caller.
                reader = (CardReader) Class.forName("ch.hin.cs.client.g.e").newInstance();
            } catch (ClassNotFoundException e) {
                log.warn("Failed to load JNA PC/SC smartcard reader", e);
            } catch (IllegalAccessException e) {
                log.warn("Failed to load JNA PC/SC smartcard reader", e);
            } catch (InstantiationException e) {
                log.warn("Failed to load JNA PC/SC smartcard reader", e);
            }
            // Null after any of the three caught failures, so callers have to accept a missing
            // reader, as the interface allows.
            return reader;
        }
    }

    public KeyboardInput createKeyboardInput() {
        // Overrides the Robot-based default that AbstractPlatform provides.
        return new MacKeyboardInput();
    }

    public DesktopOpener createDesktop() {
        return new MacDesktop();
    }
}
