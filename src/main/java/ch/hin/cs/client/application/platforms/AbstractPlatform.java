package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.smartcard.CardReader;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.input.KeyboardInput;
import ch.hin.cs.client.ui.input.paste.RobotKeyboardInput;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Abstract base class for {@link Platform} implementations.
 * Contains platform-independent default implementations and utility methods.
 */
public abstract class AbstractPlatform implements Platform {
    private static final Logger log = Logger.getLogger(AbstractPlatform.class);

    /**
     * Used so the product folder resolves to HIN/HIN Client with the local separator.
     */
    private static final String fileSeparator = System.getProperty("file.separator");

    /**
     * Read once per instance; getHomeDirectory builds a new File from this value on each call.
     */
    private String homeDirectory = System.getProperty("user.home");

    /**
     * HIN Product name (appears in different places as folder name)
     */
    protected static final String PRODUCT_NAME = "HIN Client";

    /**
     * Checks whether this is Java 5.
     */
    public boolean isJava5() {
        // Only java.version values starting with 1.5 count; 1.6, 1.8 and 11 all yield false.
        return System.getProperty("java.version").startsWith("1.5");
    }

    public File getHomeDirectory() {
        return new File(homeDirectory);
    }

    /**
     * Computes the applications installation base directory.
     */
    public File getBaseDirectory() {
        // For example, on Mac this gives <home>/Library/Application Support. Subclasses that
        // override this method bypass getInstallFolderName.
        return new File(getHomeDirectory(), getInstallFolderName());
    }


    /**
     * Computes the applications installation directory.
     */
    public File getInstallDirectory() {
        // For example, on Unix this gives <home>/./.HIN/HIN Client, and on Windows
        // %APPDATA%\HIN\HIN Client.
        return new File(getBaseDirectory(), getProductFolderName());
    }

    protected abstract String getInstallFolderName();

    /**
     * Returns the product name used in the main installation folder.
     */
    protected String getProductFolderName() {
        // Joined with the platform separator, for example HIN\HIN Client on Windows.
        return "HIN" + fileSeparator + PRODUCT_NAME;
    }

    /**
     * Gets the file with the given name in the current installation directory.
     */
    public File getInstallFile(String fileName) {
        return new File(getInstallDirectory(), fileName);
    }

    /**
     * Returns the main program executable file name.
     */
    public String getExecutableName() {
        return "hinclient";
    }

    /**
     * Returns the local admin-client executable file name.
     * Returns null by default.
     */
    public String getAdminExecutableName() {
        return null;
    }

    /**
     * Returns the relative file system path to launch the client, relative to the
     * installation directory.
     * <p>
     * Can be implemented to return a platform-specific relative or absolute name for
     * the executable or launcher script.
     */
    public String getLauncherPath() {
        // By default the launcher is the bare executable name, so it sits directly in the
        // installation directory.
        return getExecutableName();
    }

    /**
     * Returns the name of the local admin-client executable.
     */
    public String getAdminLauncherName() {
        return getAdminExecutableName();
    }

    // - optional Facade/Interface implementations ---------------------------------------------------------------------

    /**
     * Creates the platform-specific system tray view object.
     * Throws an IllegalStateException if the view cannot be instantiated.
     */
    public LifecycleListener createSystemTrayView() {
        try {
            // The class is loaded by name, and any loading failure is rethrown unchecked with its
            // cause attached, so callers never receive null.
            return (LifecycleListener) Class.forName("ch.hin.cs.client.ui.tray.WindowsSystemTrayView").newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("can't create an instance of ch.hin.cs.client.tray.WindowsSystemTrayView: " + e.getLocalizedMessage(), e);
        }
    }

    public DesktopOpener createDesktop() {
        try {
            // The class is loaded by name; failures become IllegalStateException rather than a
            // null result.
            return (DesktopOpener) Class.forName("ch.hin.cs.client.ui.desktop.JavaDesktop").newInstance();
        } catch (InstantiationException e) {
            throw new IllegalStateException("Can't create an instance of ch.hin.cs.client.ui.desktop.JavaDesktop: " + e.getLocalizedMessage(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Can't create an instance of ch.hin.cs.client.ui.desktop.JavaDesktop: " + e.getLocalizedMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Can't create an instance of ch.hin.cs.client.ui.desktop.JavaDesktop: " + e.getLocalizedMessage(), e);
        }
    }

    public CardReader createSmartcardReader() {
        // On Java 5 this returns null without trying to load the class, so callers must handle a
        // null reader.
        if (isJava5()) {
            log.debug("Smartcard support not available on Java 5");
            return null;
        } else {
            try {
                // Any exception while loading or instantiating is logged and turned into null, so
                // the application continues without smartcard support.
                return (CardReader) Class.forName("ch.hin.cs.client.g.f").newInstance();
            } catch (Exception e) {
                log.warn("Failed to instantiate javax.smartcardio-based reader", e);
                return null;
            }
        }
    }

    public KeyboardInput createKeyboardInput() {
        // the AbstractPlatform Implementation is used by the platforms Dev, Windows and Unix
        return new RobotKeyboardInput();
    }
}
