/*
 * Supplies the GUI variant of the startup hooks, which Launcher picks when the headless flag is
 * off and then calls in a fixed order. Every hook works through one shared service registry:
 * prepareUi registers the Swing notifier and the connection state policy, and registerServices
 * later fetches those together with services that earlier steps registered. registerServices
 * builds the identity wizards and controllers, wires them into one another, then creates and
 * starts the system tray and may offer an upgrade. Because services are looked up by type, each
 * one must be registered before it is fetched, and several are fetched back in the same method
 * right after their own registration.
 */
package ch.hin.cs.client.application.startup;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.application.lifecycle.ApplicationException;
import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.auth.UserCredentialProvider;
import ch.hin.cs.client.check.Check;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.ConnectionStatusCheck;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.CertificateStatusChecker;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.identity2.RestrictedCertificateRenewer;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.VersionProvider;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionNumber;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.smartcard.SmartcardManager;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.controller.AddIdentityWizard;
import ch.hin.cs.client.ui.controller.CertificateValidationController;
import ch.hin.cs.client.ui.controller.ChangePassphraseWizard;
import ch.hin.cs.client.ui.controller.ClientManagementController;
import ch.hin.cs.client.ui.controller.EditIdentityWizard;
import ch.hin.cs.client.ui.controller.ExportIdentityAction;
import ch.hin.cs.client.ui.controller.IdentityActivationController;
import ch.hin.cs.client.ui.controller.ImportIdentityWizardController;
import ch.hin.cs.client.ui.controller.KeyStoreInspector;
import ch.hin.cs.client.ui.controller.LoginCredentialHandler;
import ch.hin.cs.client.ui.controller.MoveIdentityWizard;
import ch.hin.cs.client.ui.controller.RegistrationWizardController;
import ch.hin.cs.client.ui.controller.SessionDurationController;
import ch.hin.cs.client.ui.controller.RemoveIdentityWizard;
import ch.hin.cs.client.ui.controller.TrayNotificationController;
import ch.hin.cs.client.ui.controller.UpdateCheckScheduler;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.upgrade.ReinstallClientAction;
import ch.hin.cs.client.ui.upgrade.UpgradeClientAction;
import ch.hin.cs.client.ui.input.KeyboardInput;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.ui.widgets.SwingNotifier;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.tray.SystemTrayController;
import ch.hin.cs.client.upgrade.Install4jAdminChecker;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Default initialization routines.
 * <p/>
 * Initialization routines for a standard GUI client.
 *
 */
public class GuiLauncher extends BaseApplicationStarter {

  // [ FIELDS ][ STATIC]--------------------------------------------------------------------------------
  /**
   * Logger for this class.
   */
  private static final Logger logger = Logger.getLogger(GuiLauncher.class);

  // [ ABSTRACT METHODS ][ BaseApplicationStarter ] ----------------------------------------------------

  @Override
  protected UserCredentialProvider createSessionStore(final Configuration configuration) {
    // The identity registry, notifier and configuration service must already be registered when
    // this hook runs, since the handler receives them at construction.
    final LoginCredentialHandler handler = new LoginCredentialHandler(getService(IdentityRegistry.class), getService(Notifier.class), getService(ConfigurationService.class));

    // In a development environment the login dialog is switched off; otherwise the handler keeps
    // its default dialog setting.
    if (Environment.isDevelopment()) {
      handler.setDialogEnabled(false);
    }

    return handler;
  }

  @Override
  protected void prepareUi() {
    // Setting the look and feel before any Swing component exists makes every later window take
    // the system look.
    SwingHelper.setSystemLookAndFeel();
    // Registered under the interface, so any later lookup by Notifier.class, in
    // createSessionStore, registerServices or createUpdateScheduler, receives this Swing
    // implementation.
    registerService(Notifier.class, new SwingNotifier());
    // The policy is registered here so that registerServices and the tray view can fetch it later.
    registerServiceInstance(new ConnectionStatePolicy());
  }

  @Override
  protected void registerServices(final Platform platform, final ManagedConfiguration configuration) {
    // All collaborators are fetched up front from services registered by earlier launcher steps,
    // so this hook must run after them, as it does at the end of Launcher.start.
    final IdentityRegistry registry = getService(IdentityRegistry.class);

    final Notifier notifier = getService(Notifier.class);
    final Authenticator authenticator = getService(Authenticator.class);
    final CertificateStatusChecker certificateStatusChecker = getService(CertificateStatusChecker.class);
    final StatusProvider clientServices = getService(StatusProvider.class);
    // The instance named "forValidation" is fetched instead of the default one, and this single
    // instance is shared by the registration, add, renew and import wizards.
    final CertificateAuthenticator internalCertificateAuthenticator = getNamedService(CertificateAuthenticator.class, "forValidation");
    final IdentityRegistrar identityRegistrar = getService(IdentityRegistrar.class);
    final PassphraseRule passphraseRule = getService(PassphraseRule.class);
    final PassphrasePolicy passwordPolicy = getService(PassphrasePolicy.class);
    final KeyStoreHandler keyStoreHandler = getService(KeyStoreHandler.class);
    final KeyStoreManager keyStoreManager = getService(KeyStoreManager.class);
    final RestrictedCertificateRenewer certificateRenewer = getNamedService(RestrictedCertificateRenewer.class, "forValidation");
    final ConnectionStatePolicy connectionStatePolicy = getService(ConnectionStatePolicy.class);
    final ConfigurationService configurationService = getService(ConfigurationService.class);
    final UpgradeService upgradeService = getService(UpgradeService.class);
    final ShutdownHandler shutdownHandler = getService(ShutdownHandler.class);
    final CheckRunner scheduledJobRunner = getService(CheckRunner.class);

    // This opener is shared by EditIdentityWizard and ClientManagementController, while
    // ReinstallClientAction gets the result of its own createDesktop call.
    final DesktopOpener desktopOpener = platform.createDesktop();
    final Component supportInformations = getService(Component.class);
    final AsyncRunnerProvider asyncRunnerProvider = getService(AsyncRunnerProvider.class);
    // The provider's single runner is passed to ClientManagementController below.
    final AsyncRunner asyncRunner = asyncRunnerProvider.getSingleRunner();

    // Controllers registered by instance are fetched back by their concrete class further on, for
    // example the registration and renew wizards at 329 and ChangePassphraseWizard in the
    // passphrase listener.
    registerServiceInstance(new IdentityActivationController(registry, notifier, authenticator));
    registerServiceInstance(new CertificateValidationController(certificateStatusChecker, authenticator, registry, notifier, clientServices));
    registerService(KeyboardInput.class, platform.createKeyboardInput());
    registerServiceInstance(new RegistrationWizardController(authenticator, internalCertificateAuthenticator, identityRegistrar, passphraseRule, platform, registry, keyStoreHandler, keyStoreManager,
            configuration));
    registerServiceInstance(new AddIdentityWizard(authenticator, internalCertificateAuthenticator, registry, identityRegistrar, passphraseRule, configuration, platform));
    // The KeyStoreInspector is not registered; the renew wizard is its only holder.
    registerServiceInstance(new RenewWizardController(internalCertificateAuthenticator, certificateRenewer, passphraseRule, new KeyStoreInspector(SecurityFactory.createKeyStoreAccess(), keyStoreManager)));
    registerServiceInstance(new ChangePassphraseWizard(registry, passphraseRule, passwordPolicy, keyStoreHandler, keyStoreManager));
    registerServiceInstance(new MoveIdentityWizard(registry, keyStoreHandler, keyStoreManager));
    registerServiceInstance(new ExportIdentityAction(registry, keyStoreHandler, keyStoreManager));
    registerServiceInstance(new ImportIdentityWizardController(platform, authenticator, registry, keyStoreHandler, keyStoreManager, internalCertificateAuthenticator, configuration));
    registerServiceInstance(new EditIdentityWizard(registry, desktopOpener));
    registerServiceInstance(new RemoveIdentityWizard(registry, authenticator, keyStoreManager));
    registerServiceInstance(new UpgradeClientAction(shutdownHandler, upgradeService));
    registerServiceInstance(new ReinstallClientAction(platform.createDesktop(), notifier, shutdownHandler, upgradeService));

    // The factory needs the registration and renew wizards, so it must come after them.
    // ClientManagementController in turn takes the factory, so the factory receives its controller
    // only later, at 344.
    final MessageActionFactory messageActionFactory = registerServiceInstance(new MessageActionFactory(
            getService(RegistrationWizardController.class), getService(RenewWizardController.class)));
    registerServiceInstance(
            ClientManagementController.create(platform.getSupportedBrowsers(), configuration, registry, notifier, clientServices, connectionStatePolicy, configurationService, upgradeService, shutdownHandler, desktopOpener,
                    new Install4jAdminChecker(), supportInformations, asyncRunner, scheduledJobRunner, messageActionFactory, getService(NamedThreadPoolExecutor.class)));
    // Wraps the management controller that was registered on the line before.
    registerServiceInstance(new SessionDurationController(getService(ClientManagementController.class)));

    // The lookups inside run when each event arrives, not at registration. The wizard opens when
    // an update is required or when this is the first check, and gets an empty message if the
    // result carries none.
    authenticator.addPassphraseListener(event -> {
      final PassphrasePolicy.CheckResult checkResult = event.getCheckResult();

      if (checkResult.isUpdateRequired() || checkResult.isFirstCheck()) {
        getService(ChangePassphraseWizard.class).start(null, getService(IdentityRegistry.class).getIdentity(event.getLoginName()), checkResult.getMessage().orElse(""));
      }
    });

    // Closes the cycle between factory and controller; before this line the factory has no
    // controller.
    messageActionFactory.setController(getService(ClientManagementController.class));

    // Registers SystemTrayController, which the start call below and TrayNotificationController
    // both fetch.
    createSystemTray();

    try {
      // A tray start failure is handed to fatalError and does not propagate out of registerServices.
      getService(SystemTrayController.class).start();
    } catch (final ApplicationException e) {
      fatalError(Messages.getMessage("ApplicationStarter.errorExceptionSystemTrayController"), e);
    }

    // Registered after the tray start attempt, so it is handed the SystemTrayController that
    // createSystemTray registered.
    registerServiceInstance(new TrayNotificationController(scheduledJobRunner, getService(Timer.class), getService(SystemTrayController.class), getService(ClientManagementController.class)));
    // The VersionProvider is passed in as the parameter named systemTray.
    checkForUpgrade(configuration, getService(VersionProvider.class));
  }

  @Override
  protected LayeredConfiguration decorateConfiguration(final LayeredConfiguration config) {
    // Any value below zero or above the cap is replaced in memory only. For example, -1 or
    // 50000000 becomes 43200000, which is 12 × 3600 × 1000 ms, while 0 and exactly 43200000 are
    // kept.
    final int sessionTimeout = config.getInt("session.timeout");
    final int sessionTimeoutMax = 43200000; // 12h in milliseconds

    if (sessionTimeout < 0 || sessionTimeout > sessionTimeoutMax) {
      config.setInt("session.timeout", sessionTimeoutMax);
      logger.info("patched config (in RAM) for SESSION_TIMEOUT, value was:" + sessionTimeout + ", now set to:" + sessionTimeoutMax);
    }

    return config;
  }

  /**
   * Creates the system tray view and registers the system tray controller.
   */
  private void createSystemTray() {
    // The status provider, policy and version are set before the controller exists, so the first
    // refreshTray call already has them. The version shown is the ConfigurationService value.
    final LifecycleListener systemTray = getService(Platform.class).createSystemTrayView();
    systemTray.setStatusProvider(getService(StatusProvider.class));
    systemTray.setConnectionStatePolicy(getService(ConnectionStatePolicy.class));
    systemTray.setVersion(getService(ConfigurationService.class).getValue());

    // SmartcardManager comes from the static ServiceLocator. onAfterStart registers it only when
    // veka.active is true, and it runs before registerServices.
    final SystemTrayController trayController = new SystemTrayController(getService(IdentityRegistry.class), getService(StatusProvider.class), getService(ShutdownHandler.class), systemTray,
            getService(Configuration.class), ServiceLocator.getService(SmartcardManager.class));
    // The controller is registered before the first refresh.
    registerService(SystemTrayController.class, trayController);
    // The refresh runs only after registration, so the controller is already reachable by type.
    trayController.refreshTray();
  }

  @Override
  protected void showFatalError(String message, Exception e) {
    // nothing to do
  }

  @Override
  public void onAfterStart(final Platform platform, final Configuration configuration) {
    // Check to see if VeKa support is switched off
    if (configuration.getBoolean("veka.active")) {
      // Launcher calls this before startComponents and startCardManager, so the manager is in
      // place before card support starts.
      registerServiceInstance(new SmartcardManager(platform, configuration));
    } else {
      logger.info("Disabling VeKa smartcard support (Property 'veka.active' set to false)");
    }
  }

  /**
   * Acts only when isUpgradeEnabled allows it, reading the target version from "upgrade" and the
   * archive location from "upgradeurl".
   */
  private void checkForUpgrade(final Configuration configuration, final VersionProvider systemTray) {
    if (isUpgradeEnabled(configuration)) {
      final String upgradeVersionString = configuration.getString("upgrade");
      final String upgradeUrlString = configuration.getString("upgradeurl");
      try {
        final Version newVersion = new Version();
        newVersion.setVersion(upgradeVersionString);
        // A malformed URL throws here and lands in the catch at 423, so no upgrade window opens
        // and only an error is logged.
        newVersion.setArchiveUrl(new URL(upgradeUrlString));

        final VersionNumber newVersionNumber = new VersionNumber(upgradeVersionString);
        final ConfigurationService configurationService = systemTray.getConfigurationService();
        final VersionNumber currentVersionNumber = new VersionNumber(configurationService.getValue());

        // Only a strictly greater target version opens the upgrade window; an equal version goes
        // to the else branch and is logged there.
        if (newVersionNumber.compareTo(currentVersionNumber) > 0) {
          logger.info("Upgrading from version " + currentVersionNumber.getVersionString() + " to version " + newVersionNumber.getVersionString());

          // The window is shown later on the Swing event thread. The UpgradeClientAction it uses
          // was registered earlier in registerServices, which calls this method last.
          SwingUtilities.invokeLater(new ShowWindowTask(ServiceLocator.getService(UpgradeClientAction.class), null, newVersion, new Install4jAdminChecker()));
        } else {
          logger.error("The upgrade version " + newVersionNumber.getVersionString() + " is older than the current version " + currentVersionNumber.getVersionString() + ". This upgrade cannot be installed.");
        }
      } catch (final MalformedURLException e) {
        logger.error("Malformed upgrade URL: " + upgradeUrlString, e);
      }
    }
  }

  @Override
  protected void initIdentityRegistry(final Platform platform, final Configuration configuration) {
    // The registry file is identities.xml in the install directory, given to the registry as an
    // absolute path.
    final IdentityFileRegistry identityFileRegistry = new IdentityFileRegistry(platform.getInstallFile("identities.xml").getAbsolutePath(), new IdentityStore());

    try {
      registerService(IdentityRegistry.class, identityFileRegistry.getRegistry());
    } catch (final IdentityRegistryException e) {
      // On a load failure, fatalError is called and this method registers no IdentityRegistry.
      fatalError(Messages.getMessage("ApplicationStarter.errorCannotLoadIdentityRegistry"), e);
    }
  }

  @Override
  protected String getDeploymentName(final Configuration configuration) {
    // Returns "terminalserver" when the terminalserver flag is true and "single" otherwise.
    if (configuration.getBoolean("terminalserver")) {
      return "terminalserver";
    } else {
      return "single";
    }
  }

  @Override
  protected List<Check> getAdditionalTasks() {
    // Each call builds a fresh list holding a single ConnectionStatusCheck, built from the
    // registry, the connection state tracker and the status provider.
    final List<Check> regularlyRunnableTasks = new ArrayList<>();
    regularlyRunnableTasks.add(new ConnectionStatusCheck(getService(IdentityRegistry.class), getService(ConnectionStateTracker.class), getService(StatusProvider.class)));

    return regularlyRunnableTasks;
  }

  @Override
  protected CheckRunner createUpdateScheduler() {
    // The scheduler reports through the registered notifier and runs on the shared
    // NamedThreadPoolExecutor, so both must be registered before this hook runs.
    return new UpdateCheckScheduler(getService(Notifier.class), getService(NamedThreadPoolExecutor.class));
  }

}
