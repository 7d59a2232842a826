/*
 * Chooses the Platform implementation for the running JVM. The system property hin.platform set to
 * dev, in any case, takes priority and gives DevPlatform. Otherwise the os.name string is sorted
 * by substring into an OperatingSystem value, which then builds the matching platform; Linux and
 * unknown systems both get UnixPlatform.
 */
package ch.hin.cs.client.application.platforms;

import ch.hin.cs.client.application.platform.Platform;

import org.apache.log4j.Logger;

/**
 * Platform implementation factory.
 *
 * This class manages the instantiation of platform-specific implementations of
 * {@link Platform}.
 */
public class PlatformFactory {
    private static final Logger log = Logger.getLogger(PlatformFactory.class);

    /**
     * Creates a new platform instance.
     */
    public Platform createPlatform() {
        if (isDevEnvironment()) {
            log.info("Instantiating Platform object for Development Environment");
            return new DevPlatform();
        }
        // getOsName is protected, so a subclass can supply a different name here.
        return detectOperatingSystem(getOsName()).createPlatform();
    }

    private boolean isDevEnvironment() {
        return "dev".equalsIgnoreCase(System.getProperty("hin.platform"));
    }

    protected String getOsName() {
        return System.getProperty("os.name");
    }

    private static boolean isMacOs(String os) {
        return os.toLowerCase().contains("mac");
    }

    private static boolean isWindowsOs(String os) {
        return os.toLowerCase().contains("windows");
    }

    private static boolean isLinuxOs(String os) {
        return os.toLowerCase().contains("linux");
    }

    public enum OperatingSystem {
        OSX, Windows, Linux, Other;

        public Platform createPlatform() {
            if (this == OSX) {
                log.info("Instantiating Platform object for Mac OS X");
                return new MacPlatform();
            } else if (this == Windows) {
                log.info("Instantiating Platform object for Windows");
                return new WindowsPlatform();
            } else if (this == Linux) {
                log.info("Instantiating Platform object for Unix");
                return new UnixPlatform();
            } else {
                log.warn("Unknown Platform - Instantiating Platform object for Unix");
                return new UnixPlatform();
            }
        }
    }

    public static OperatingSystem detectOperatingSystem(String osName) {
        // A missing os.name becomes an empty string, which matches no test and gives Other.
        if (osName == null) {
            osName = "";
        }

        // The first match wins, and mac is tested before windows and linux; for example "Mac OS X"
        // gives OSX.
        if (isMacOs(osName)) {
            return OperatingSystem.OSX;
        } else if (isWindowsOs(osName)) {
            return OperatingSystem.Windows;
        } else if (isLinuxOs(osName)) {
            return OperatingSystem.Linux;
        } else {
            log.warn("Unknown Platform " + osName + ".");
            return OperatingSystem.Other;
        }
    }

    /**
     * Unlike createPlatform, this ignores the hin.platform dev switch and any overridden
     * getOsName.
     */
    public static OperatingSystem detectCurrentOperatingSystem() {
        return detectOperatingSystem(System.getProperty("os.name"));
    }
}
