/*
 * Starts the ch.hin.cs.client.HINClientService class through the install4j UnixLauncher, first
 * setting two system properties and then passing a freshly built set of launcher options with the
 * unchanged command-line arguments.
 */
package install4j.ch.hin.cs.client;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class HINClientService
{
    private HINClientService() {}

    public static void main(final String[] args) {
        // Both system properties are set before UnixLauncher.start, so they already exist when it
        // runs.
        System.setProperty("install4j.launcherId", "1506");
        System.setProperty("install4j.swt", "false");
        // Passes args through unchanged.
        UnixLauncher.start("ch.hin.cs.client.HINClientService", null, "979fa1d8", getProperties(), args);
    }

    // Launcher settings handed to the install4j runtime, keyed by its numeric option ids.
    private static Properties getProperties() {
        final Properties properties = new Properties();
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
        // The only key that is not numeric; it names the executable hinclientservice.
        properties.setProperty("executablePath", "hinclientservice");
        return properties;
    }
}
