/*
 * Starts the application through the install4j Unix launcher: main sets two system properties,
 * then passes a fixed property set and the command-line arguments to UnixLauncher.start.
 */
package install4j.ch.hin.cs.client;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class HINClient_hinclient
{
    /**
     * Private and empty, so this class of static members cannot be instantiated.
     */
    private HINClient_hinclient() {
    }
    
    public static void main(final String[] args) {
        // Set before UnixLauncher.start so both values are already in place when it runs.
        System.setProperty("install4j.launcherId", "29");
        System.setProperty("install4j.swt", "false");
        UnixLauncher.start("ch.hin.cs.client.HINClient", "launch", "63191ecc", getProperties(), args);
    }
    
    private static Properties getProperties() {
        // Builds a new Properties object on each call, holding only fixed string values.
        final Properties properties = new Properties();
        properties.setProperty("10005", "0");
        properties.setProperty("10011", "1");
        properties.setProperty("102", "0");
        properties.setProperty("104", "0");
        properties.setProperty("106", "1");
        properties.setProperty("125", "1");
        properties.setProperty("148", "0");
        properties.setProperty("158", "0");
        properties.setProperty("162", "1");
        properties.setProperty("164", "1");
        properties.setProperty("executablePath", "hinclient");
        return properties;
    }
}
