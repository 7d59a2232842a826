package ch.hin.cs.client.ui.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.identity2.UpgradeServiceTest;
import ch.hin.cs.client.ui.controller.FrameWindow;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.upgrade.AdminChecker;
import ch.hin.cs.stub.platform.PlatformStub;
import ch.hin.cs.client.ui.ComponentTree;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opens the upgrade page in a window on a display (CI runs it under xvfb-run).
 */
class UpgradeListControllerTest {

    @TempDir
    Path dir;

    /**
     * J23: the page shows the running 3.1.0 with its validity and offers 3.2.0 from the stand-in's
     * catalogue; its link opens the wizard, which unpacks the archive into versions/3.2.0, and
     * "restart now" restarts the client.
     */
    @Test
    void upgradesThroughTheWizardAndRestarts() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        PlatformStub platform = UpgradeServiceTest.startFileServer(dir);
        try {
            Files.writeString(dir.resolve("hinclient.basedir.properties"), "");
            UpgradeService service = UpgradeServiceTest.catalogueService(dir, platform.getPort("files.port"));
            List<String> calls = new CopyOnWriteArrayList<>();
            ShutdownHandler shutdown = (ShutdownHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] { ShutdownHandler.class }, (p, method, args) -> calls.add(method.getName()) && false);
            ServiceLocator.register(Notifier.class, quiet(Notifier.class));
            ServiceLocator.register(UpgradeClientAction.class, new UpgradeClientAction(shutdown, service));

            FrameWindow frame = new FrameWindow("Test");
            frame.addViewWithTitle(new UpgradeListController(frame, frame.getHost(), new ConfigurationService("3.1.0"),
                    quiet(DesktopOpener.class), quiet(AdminChecker.class), quiet(Notifier.class), service), "Aktualisierung");
            SwingUtilities.invokeAndWait(() -> frame.getNavigator().navigate(UpgradeListController.class));
            waitFor(JLabel.class, Messages.formatMessage("CurrentVersionView.HINClientVersion", "3.1.0"));
            waitFor(Component.class, Messages.formatMessage("CurrentVersionController.VersionIsValidUntil",
                    new GregorianCalendar(2031, Calendar.DECEMBER, 31).getTime()));
            LinkLabel link = waitFor(LinkLabel.class, Messages.formatMessage("UpgradeView.UpgradeNowToVersion", "3.2.0"));

            SwingUtilities.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
            AbstractButton restart = waitFor(AbstractButton.class, Messages.getMessage("UpgradeFinishView.RestartNow"));
            assertTrue(Files.isRegularFile(dir.resolve("versions/3.2.0").resolve(new UnixPlatform().getLauncherPath())));
            SwingUtilities.invokeAndWait(restart::doClick);
            assertEquals("restart", calls.get(calls.size() - 1));
        } finally {
            platform.stop();
        }
    }

    /** Waits for a showing component of the type with the text, in any window. */
    private static <T> T waitFor(Class<T> type, String text) throws Exception {
        for (int i = 0; i < 200; i++) {
            Thread.sleep(100);
            List<Component> showing = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(window -> showing.addAll(ComponentTree.find(window, Component.class))));
            for (Component component : showing) {
                if (component.isShowing() && type.isInstance(component) && text.equals(component instanceof JLabel ? ((JLabel) component).getText()
                        : component instanceof AbstractButton ? ((AbstractButton) component).getText()
                        : component instanceof JTextComponent ? ((JTextComponent) component).getText() : null)) {
                    return type.cast(component);
                }
            }
        }
        throw new AssertionError("not shown: " + text);
    }

    private static <T> T quiet(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null));
    }
}
