package ch.hin.cs.client.ui.tray;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.check.AbstractCheck;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.IdentityMessageAction;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.service.ComponentGroup;
import ch.hin.cs.client.core.service.ComponentGroupStarter;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.core.version.VersionCatalog;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.controller.ClientManagementController;
import ch.hin.cs.client.ui.controller.RegistrationWizardController;
import ch.hin.cs.client.ui.controller.TrayNotificationController;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.upgrade.AdminChecker;
import ch.hin.cs.client.ui.ComponentTree;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Timer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tray and the status page on a display (CI runs it under xvfb-run). Without a tray manager the
 * tray has no icon, so its view records what it is told and its menu entries are driven directly.
 */
class TrayTest {

    @TempDir
    Path dir;

    private final List<String> calls = new ArrayList<>();
    private final CheckRunner checks = new CheckRunner();
    private final Message[] next = new Message[1];
    private IdentityRegistry registry;
    private ClientManagementController controller;

    /** The main window, the tray and the notification of check runs, joined as GuiLauncher joins them. */
    @BeforeEach
    void create() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        checks.addCheck(new AbstractCheck("Test") {
            @Override
            protected void doCheck() {
                addMessage(next[0]);
            }
        });
        LayeredConfiguration config = new LayeredConfiguration(new PropertiesConfiguration(dir.resolve("hinclient.properties").toString()), true, true);
        registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Notifier notifier = recorder(Notifier.class);
        AsyncRunnerProvider runners = new AsyncRunnerProvider();
        UpgradeService upgrades = new UpgradeService(runners.getCachedRunner(), new FileDownloader(new ProxyConfigurationImpl(config),
                new DefaultAuthenticator(config)), () -> new VersionCatalog(true), new UnixPlatform().createInstaller(config, new FileUtils()),
                new ExtractorFactory(new FilePermissionGranter()), config, new FileUtils());
        MessageActionFactory actions = new MessageActionFactory(new RegistrationWizardController(null, null, null, null, null, null, null, null, null),
                new RenewWizardController(null, null, null, null));
        StatusProvider status = new StatusProvider(new DelegatingAuthenticationManager(), registry, new ConnectionStateTracker());
        controller = ClientManagementController.create(EnumSet.noneOf(Browser.class), config, registry, notifier, status,
                new ConnectionStatePolicy(), new ConfigurationService("3.1.0"), upgrades, recorder(ShutdownHandler.class),
                recorder(DesktopOpener.class), recorder(AdminChecker.class), new ComponentGroupStarter(new ComponentGroup(), notifier),
                runners.getSingleRunner(), checks, actions, Runnable::run);
        actions.setController(controller);
        ServiceLocator.register(ClientManagementController.class, controller);
        ServiceLocator.register(TrayNotificationController.class, new TrayNotificationController(checks, new Timer(true),
                new SystemTrayController(registry, status, recorder(ShutdownHandler.class), recorder(LifecycleListener.class), config, null),
                controller));
    }

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(controller::close);
    }

    /**
     * J21: a run of the checks opens the status page and sets the tray's status and line from its
     * worst message; "Weiter" runs the identity action of the error, which opens the identities page.
     */
    @Test
    void checkRunSetsTheTrayAndWeiterOpensThePageOfTheError() throws Exception {
        registry.addIdentity(new Identity("erik"));
        next[0] = new Message(MessageLevel.WARNING, "Bald");
        checks.runChecks(true);
        SwingUtilities.invokeAndWait(() -> assertTrue(controller.getStatusPage().getPage().getComponent().isShowing()));
        assertTrue(calls.containsAll(List.of("LifecycleListener.showStatus[WARNING]",
                "LifecycleListener.setStatusLine1[" + Messages.getMessage("StatusInformationMessageView.label.warnings") + "]")), calls.toString());

        next[0] = new Message(MessageLevel.ERROR, "Gesperrt", new IdentityMessageAction(registry.getIdentity("erik")));
        checks.runChecks(true);
        SwingUtilities.invokeAndWait(controller.getStatusPage()::completeCancel);
        assertTrue(calls.contains("LifecycleListener.showStatus[ERROR]"), calls.toString());
        assertTrue(shows("IdentityListView.ActiveIdentity"));
    }

    /** J24: the tray menu's entries open the pages they name, and exit asks the shutdown handler to end the client. */
    @Test
    void menuEntriesOpenThePagesTheyName() throws Exception {
        WindowsSystemTrayView tray = new WindowsSystemTrayView();
        tray.setShutdownHandler(recorder(ShutdownHandler.class));
        run(tray.createStatusAction());
        SwingUtilities.invokeAndWait(() -> assertTrue(controller.getStatusPage().getPage().getComponent().isShowing()));
        run(tray.createConfigurationAction());
        assertTrue(shows("GeneralConfigurationView.Language.Title"));
        run(tray.createUpgradeAction());
        assertTrue(shows("ClientManagement.ClientUpgrade.Title"));
        run(tray.createExitAction());
        assertTrue(calls.contains("ShutdownHandler.setExitRequested[true]"), calls.toString());
    }

    private static void run(ActionListener action) throws Exception {
        SwingUtilities.invokeAndWait(() -> action.actionPerformed(null));
    }

    /** Whether the main window shows the text of the key. */
    private boolean shows(String key) throws Exception {
        boolean[] found = { false };
        SwingUtilities.invokeAndWait(() -> found[0] = shows(controller.getWizard().getWindow(), Messages.getMessage(key)));
        return found[0];
    }

    private static boolean shows(Container window, String text) {
        return ComponentTree.find(window, Component.class).stream().anyMatch(c -> c.isShowing()
                && text.equals(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null));
    }

    /** A stand-in that notes each call with its arguments. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            calls.add(type.getSimpleName() + "." + method.getName() + (args == null ? "" : Arrays.toString(args)));
            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
        }));
    }
}
