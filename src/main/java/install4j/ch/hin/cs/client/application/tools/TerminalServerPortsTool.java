/*
 * Starts the terminal server ports tool through the install4j Unix launcher: main sets two system
 * properties, then passes the target class name, the fixed strings "launch" and "ff8379fd", the
 * property set from getProperties and the command-line arguments to UnixLauncher.start.
 */
package install4j.ch.hin.cs.client.application.tools;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

/**
 * install4j launcher entry point that starts the terminal server ports tool.
 */
public final class TerminalServerPortsTool {

    /**
     * The private constructor keeps the class from being instantiated, so main is its only use.
     */
    private TerminalServerPortsTool() {

    }

    public static void main(final String[] args) {
        // These are set before UnixLauncher.start so they are already in place when it runs.
        System.setProperty("install4j.launcherId", "1687");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("ch.hin.cs.client.application.tools.TerminalServerPortsTool", "launch", "ff8379fd", getProperties(), args);
    }

    private static Properties getProperties() {
        // A new Properties object is built on each call and filled only with fixed string values.
        Properties properties = new Properties();
        properties.setProperty("10005", "0");
        properties.setProperty("10011", "1");
        properties.setProperty("102", "0");
        properties.setProperty("104", "0");
        properties.setProperty("106", "1");
        properties.setProperty("125", "1");
        properties.setProperty("148", "0");
        properties.setProperty("158", "0");
        properties.setProperty("162", "0");
        properties.setProperty("164", "1");
        properties.setProperty("executablePath", "porttool");
        return properties;
    }

}
