package ch.hin.cs.client.application.startup;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.LayeredConfiguration;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Main entry point for start and initialization.
 * <p/>
 * This client launcher which is responsible for choosing startup strategy and executing all initialization routines.
 *
 */
public class Launcher {

  /**
   * Logger for this class.
   */
  private static final Logger logger = Logger.getLogger(Launcher.class);

  /**
   * Perform all initialization routines to start the client service.
   *
   * @param commandLine The command line options.
   */
  public void start(final Configuration commandLine) {
    // These steps run in a fixed order. Later steps, registerServices above all, look up services that
    // earlier steps registered, so moving a step earlier can leave a lookup without its service.
    logger.info(MessageFormat.format("Start Sample Client with Java version {0} (in directory {1}).", System.getProperty("java.version"), System.getProperty("java.home")));

    final BaseApplicationStarter starter = createLauncher(commandLine);

    logger.debug("Initializing Shutdown Registry");
    starter.initialize();

    logger.debug("Initializing GUI Components");
    // The GUI variant registers its Notifier here. Its later service factories look that Notifier
    // up.
    starter.prepareUi();

    logger.debug("Initializing Platform");
    final Platform platform = starter.createEnvironment();

    logger.debug("Initializing Sample Config Directory");
    // This needs the platform from createEnvironment, so it cannot move above that step.
    starter.prepare(platform.getInstallDirectory());

    logger.debug("Initializing Configuration");
    final LayeredConfiguration config = starter.loadConfiguration(platform, commandLine);
    logConfiguration(commandLine, config);

    // This must follow loadConfiguration, because the printed port is read from the loaded
    // configuration. It also runs before any service is registered, so a port query never starts
    // the client.
    exitIfClientApiRequested(config);

    starter.checkAutostart(commandLine, config);

    logger.debug("Initialize I18N");
    starter.applyLanguage(config);

    logger.debug("Initializing Base Services");
    starter.registerCoreServices(platform, config);

    logger.debug("Initializing Startup Handler");
    starter.startNotifier(config, platform);

    logger.debug("Initializing Services");
    starter.registerComponents(platform, config);

    logger.debug("Initializing Remote Services");
    starter.registerWebServices(config);

    logger.debug("Initializing Remote Factories");
    starter.registerUpdateServices();

    logger.debug("Initializing Business Facade");
    starter.registerIdentityServices(platform, config);

    logger.debug("Initializing Daily Checks");
    starter.registerChecks(platform);

    logger.debug("Initializing Connectivity Watcher");
    starter.registerStatusTasks();

    logger.debug("Initializing VeKa Support");
    starter.onAfterStart(platform, config);

    logger.debug("Starting Services");
    starter.startComponents();

    logger.debug("Starting VeKa Support");
    // The card manager starts only after startComponents has run.
    starter.startCardManager();

    logger.debug("Initializing GUI");
    starter.registerServices(platform, config);

    logger.debug("Post Initialization");
    // This is scheduled last, after the GUI exists.
    starter.scheduleUpdateCheck(config);
  }

  private void exitIfClientApiRequested(final Configuration config) {
    if (isClientApiRequested(config)) {
      // The port goes to standard output, and the process ends with status 0.
      System.out.println(config.getInt("hinclient.clientapi.port"));
      System.exit(0);
    }
  }

  public boolean isClientApiRequested(final Configuration config) {
    // The flag is accepted with or without a leading dash.
    return config.getBoolean("clientapiport") || config.getBoolean("-clientapiport");
  }

  private BaseApplicationStarter createLauncher(final Configuration configuration) {
    // Only the headless flag chooses the starter. Without it, the GUI launcher is used.
    if (configuration.getBoolean("headless")) {
      return new HeadlessClientInitializer();
    }
    return new GuiLauncher();
  }

  private void logConfiguration(final Configuration arguments, final Configuration config) {
    // The configuration is dumped only when log.config is true. When log.config is absent it
    // defaults to false.
    if (config.getBoolean("log.config", false)) {
      logger.info("Configuration dump folows:");
      logger.info(config.toString());
    }
  }

}
