package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentGroup;
import ch.hin.cs.client.core.service.ComponentGroupStarter;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.core.version.VersionCatalog;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.proxy.ProxySocketServer;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.ui.widgets.fields.ValueComboBox;
import ch.hin.cs.client.upgrade.AdminChecker;
import static ch.hin.cs.client.ui.ComponentTree.find;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the main window through its controller on a display (CI runs it under xvfb-run).
 */
class ClientManagementControllerTest {

    @TempDir
    Path dir;

    private final List<String> calls = new ArrayList<>();
    private final AsyncRunnerProvider runners = new AsyncRunnerProvider();
    private LayeredConfiguration config;
    private int answer;

    @BeforeEach
    void display() {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        config = new LayeredConfiguration(new PropertiesConfiguration(dir.resolve("hinclient.properties").toString()), true, true);
    }

    /**
     * The "network configuration" entry shows the network page; a port out of range is refused; Apply stores the
     * upstream proxy that the connections then use and the local ports, on which the restarted proxies listen.
     */
    @Test
    void networkPageStoresTheUpstreamProxyAndThePorts() throws Exception {
        for (String key : new String[] { "http", "smtp", "pop3", "imap" }) {
            config.setInt("hinclient." + key + "proxy.port", freePort());
        }
        int moved = freePort();
        ComponentGroup group = new ComponentGroup();
        group.add(new ProxySocketServer("SMTP", null, Runnable::run, config, "hinclient.smtpproxy"));
        group.add(new ProxySocketServer("HTTP", null, Runnable::run, config, "hinclient.httpproxy"));
        Component components = new ComponentGroupStarter(group, recorder(Notifier.class));
        components.start();
        ClientManagementController controller = create(EnumSet.noneOf(Browser.class), components);

        SwingUtilities.invokeAndWait(controller::openNetworkConfig);
        SwingUtilities.invokeAndWait(() -> {
            List<ValidatedTextField> fields = find(controller.getWizard().getWindow(), ValidatedTextField.class);
            assertTrue(fields.get(0).isShowing());
            fields.get(0).setText("proxy.example");
            fields.get(1).setText("3128");
            fields.get(4).setText("70000");
            assertFalse(apply(controller).isEnabled());
            fields.get(4).setText(String.valueOf(moved));
            apply(controller).doClick();
        });
        drain();
        InetSocketAddress address = (InetSocketAddress) new ProxyConfigurationImpl(config).getProxy().address();
        assertEquals("proxy.example:3128", address.getHostString() + ":" + address.getPort());
        assertEquals(String.valueOf(moved), saved().getProperty("hinclient.httpproxy.port"));
        for (int port : new int[] { moved, config.getInt("hinclient.smtpproxy.port") }) {
            assertThrows(BindException.class, () -> new ServerSocket(port, 1, InetAddress.getLoopbackAddress()).close());
        }
        components.stop();
        SwingUtilities.invokeAndWait(controller::close);
    }

    /** The general page stores language, autostart and session timeout, and offers a restart for the language. */
    @Test
    void generalPageStoresLanguageAutostartAndTimeout() throws Exception {
        ClientManagementController controller = create(EnumSet.noneOf(Browser.class), recorder(Component.class));
        SwingUtilities.invokeAndWait(controller::openGeneralConfig);
        SwingUtilities.invokeAndWait(() -> {
            List<ValueComboBox> combos = find(controller.getWizard().getWindow(), ValueComboBox.class);
            combos.get(0).setSelectedValue(Locale.FRENCH);
            combos.get(1).setSelectedValue(3600000);
            find(controller.getWizard().getWindow(), JCheckBox.class).get(0).setSelected(true);
            apply(controller).doClick();
        });
        drain();
        assertEquals("{autostart.active=true, language=fr, session.timeout=3600000}", new TreeMap<>(saved()).toString());
        assertTrue(calls.containsAll(List.of("Notifier.showOptions", "Component.restart")));
    }

    /** J26: the browser page offers only the browsers of the platform and stores only theirs. */
    @Test
    void browserPageStoresTheSupportedBrowsers() throws Exception {
        ClientManagementController controller = create(EnumSet.of(Browser.INTERNET_EXPLORER), recorder(Component.class));
        List<JCheckBox> boxes = open(controller, BrowserConfigurationController.class, JCheckBox.class);
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(boxes.get(1).isEnabled());
            boxes.get(0).setSelected(true);
            apply(controller).doClick();
        });
        drain();
        assertEquals("{proxy.internetexplorer.active=true}", saved().toString());
    }

    /** J27: activating the card reader on the VeKa page is stored and restarts the client on request. */
    @Test
    void vekaPageActivatesTheReaderAndRestarts() throws Exception {
        answer = 1;
        ClientManagementController controller = create(EnumSet.noneOf(Browser.class), recorder(Component.class));
        List<JCheckBox> boxes = open(controller, VeKaConfigurationController.class, JCheckBox.class);
        SwingUtilities.invokeAndWait(() -> {
            boxes.get(0).setSelected(true);
            apply(controller).doClick();
        });
        drain();
        assertEquals("true", saved().getProperty("veka.active"));
        assertTrue(calls.containsAll(List.of("Notifier.showOptions", "ShutdownHandler.restart")));
    }

    private ClientManagementController create(Set<Browser> browsers, Component components) throws Exception {
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Notifier notifier = recorder(Notifier.class);
        ProxyConfigurationImpl proxy = new ProxyConfigurationImpl(config);
        UpgradeService upgrades = new UpgradeService(runners.getCachedRunner(), new FileDownloader(proxy, new DefaultAuthenticator(config)),
                () -> new VersionCatalog(true), new UnixPlatform().createInstaller(config, new FileUtils()),
                new ExtractorFactory(new FilePermissionGranter()), config, new FileUtils());
        MessageActionFactory actions = new MessageActionFactory(
                new RegistrationWizardController(null, null, null, null, null, null, null, null, null),
                new RenewWizardController(null, null, null, null));
        return ClientManagementController.create(browsers, config, registry,
                notifier, new StatusProvider(new DelegatingAuthenticationManager(), registry, new ConnectionStateTracker()),
                new ConnectionStatePolicy(), new ConfigurationService("3.1.0"), upgrades, recorder(ShutdownHandler.class),
                recorder(DesktopOpener.class), recorder(AdminChecker.class), components,
                runners.getSingleRunner(), new CheckRunner(), actions, Runnable::run);
    }

    /** Navigates to a page as its entry in the main window does and returns the page's components of a type. */
    private static <T> List<T> open(ClientManagementController controller, Class<? extends Step> page, Class<T> type) throws Exception {
        List<T> found = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            controller.openOverview();
            controller.getWizard().getNavigator().navigate(page);
            found.addAll(find(controller.getWizard().getWindow(), type));
        });
        return found;
    }

    private static AbstractButton apply(ClientManagementController controller) {
        for (AbstractButton button : find(controller.getWizard().getWindow(), AbstractButton.class)) {
            if ("button.apply".equals(button.getName())) {
                return button;
            }
        }
        throw new AssertionError("no apply button");
    }

    /** Waits until the calls that the pages handed to the single runner (save, restart) have run. */
    private void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        runners.getSingleRunner().runService((ServiceCall<Object, Event, RuntimeException>) events -> {
            done.countDown();
            return null;
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    private Properties saved() throws Exception {
        Properties saved = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve("hinclient.properties").toFile())) {
            saved.load(in);
        }
        return saved;
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** A stand-in that notes the name of each method called; methods returning int answer {@link #answer}. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            calls.add(type.getSimpleName() + "." + method.getName());
            return method.getReturnType() == int.class ? answer : method.getReturnType() == boolean.class ? false : null;
        }));
    }
}
