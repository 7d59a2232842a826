package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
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
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.ui.widgets.fields.ValidatedTextField;
import ch.hin.cs.client.upgrade.AdminChecker;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the main window through its controller on a display (CI runs it under xvfb-run).
 */
class ClientManagementControllerTest {

    @TempDir
    Path dir;

    /**
     * The "network configuration" entry shows the network page; Apply stores the upstream proxy that the
     * connections then use.
     */
    @Test
    void networkPageStoresTheUpstreamProxy() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        LayeredConfiguration config = new LayeredConfiguration(
                new PropertiesConfiguration(dir.resolve("hinclient.properties").toString()), true, true);
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Notifier notifier = quiet(Notifier.class);
        ProxyConfigurationImpl proxy = new ProxyConfigurationImpl(config);
        AsyncRunnerProvider runners = new AsyncRunnerProvider();
        UpgradeService upgrades = new UpgradeService(runners.getCachedRunner(), new FileDownloader(proxy, new DefaultAuthenticator(config)),
                () -> new VersionCatalog(true), new UnixPlatform().createInstaller(config, new FileUtils()),
                new ExtractorFactory(new FilePermissionGranter()), config, new FileUtils());
        MessageActionFactory actions = new MessageActionFactory(
                new RegistrationWizardController(null, null, null, null, null, null, null, null, null),
                new RenewWizardController(null, null, null, null));
        ClientManagementController controller = ClientManagementController.create(EnumSet.noneOf(Browser.class), config, registry,
                notifier, new StatusProvider(new DelegatingAuthenticationManager(), registry, new ConnectionStateTracker()),
                new ConnectionStatePolicy(), new ConfigurationService("3.1.0"), upgrades, quiet(ShutdownHandler.class),
                quiet(DesktopOpener.class), quiet(AdminChecker.class), new ComponentGroupStarter(new ComponentGroup(), notifier),
                runners.getSingleRunner(), new CheckRunner(), actions, Runnable::run);

        SwingUtilities.invokeAndWait(controller::openNetworkConfig);
        SwingUtilities.invokeAndWait(() -> {
            List<ValidatedTextField> fields = find(controller.getWizard().getWindow(), ValidatedTextField.class);
            assertTrue(fields.get(0).isShowing());
            fields.get(0).setText("proxy.example");
            fields.get(1).setText("3128");
            for (AbstractButton button : find(controller.getWizard().getWindow(), AbstractButton.class)) {
                if ("button.apply".equals(button.getName())) {
                    button.doClick();
                }
            }
        });
        InetSocketAddress address = (InetSocketAddress) new ProxyConfigurationImpl(config).getProxy().address();
        assertEquals("proxy.example:3128", address.getHostString() + ":" + address.getPort());
        assertTrue(dir.resolve("hinclient.properties").toFile().exists());
        SwingUtilities.invokeAndWait(controller::display);
    }

    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static <T> T quiet(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
    }
}
