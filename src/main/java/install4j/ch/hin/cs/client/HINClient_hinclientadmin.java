/*
 * Starts the class ch.hin.cs.client.HINClient through the install4j Unix launcher. main sets two
 * system properties, then passes the class name, a "launch" mode, an identifier, the settings
 * built by getProperties and the command-line arguments to UnixLauncher.start.
 */
package install4j.ch.hin.cs.client;

import com.install4j.runtime.launcher.UnixLauncher;

import java.util.Properties;

public final class HINClient_hinclientadmin {

  /**
   * The private constructor keeps the class from being instantiated, since it has only static
   * members.
   */
  private HINClient_hinclientadmin() {
  }

  static public void main(String[] args) {
    // Both properties are set before UnixLauncher.start is called, so they are already present in
    // the JVM during the launch.
    System.setProperty("install4j.launcherId", "3364");
    System.setProperty("install4j.swt", "false");
    UnixLauncher.start("ch.hin.cs.client.HINClient", "launch", "490a889b", getProperties(), args);
  }

  /**
   * Builds a new Properties object on each call. Apart from executablePath, the keys and values
   * are opaque strings that are handed to the launcher unchanged.
   */
  private static Properties getProperties() {
    Properties props = new Properties();
    props.setProperty("10005", "0");
    props.setProperty("10011", "1");
    props.setProperty("102", "0");
    props.setProperty("104", "0");
    props.setProperty("106", "1");
    props.setProperty("125", "1");
    props.setProperty("148", "0");
    props.setProperty("158", "0");
    props.setProperty("162", "1");
    props.setProperty("164", "1");
    props.setProperty("executablePath", "hinclientadmin");
    return props;
  }
}
