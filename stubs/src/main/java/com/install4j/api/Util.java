// Stands in for the install4j API utility class: the statics the scripts call and the two that
// Install4jAdminChecker reaches by reflection.
package com.install4j.api;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

public final class Util {

    public static boolean isWindows() {
        return System.getProperty("os.name").startsWith("Windows");
    }

    public static boolean isMacOS() {
        return System.getProperty("os.name").startsWith("Mac");
    }

    public static boolean hasFullAdminRights() {
        return "root".equals(System.getProperty("user.name"));
    }

    public static boolean isAdminGroup() {
        return hasFullAdminRights();
    }

    public static void logInfo(Object source, String message) {
        System.err.println("INFO " + message);
    }

    public static void logError(Object source, String message) {
        System.err.println("ERROR " + message);
    }

    public static void log(Throwable throwable) {
        throwable.printStackTrace();
    }

    /** Headless, it waits about a second so that a caller retrying in a loop does not spin. */
    public static void showWarningMessage(String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            JOptionPane.showMessageDialog(null, message, null, JOptionPane.WARNING_MESSAGE);
            return;
        }
        System.err.println("WARNING " + message);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
