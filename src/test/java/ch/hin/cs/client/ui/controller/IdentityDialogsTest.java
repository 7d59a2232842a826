package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.core.LogoffListener;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.TestCa;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.ComponentTree;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity dialogs as the desktop client opens them, on a display (CI runs them under xvfb-run).
 */
class IdentityDialogsTest {

    @TempDir
    Path dir;

    private final List<String> opened = new ArrayList<>();
    private final DesktopOpener opener = (DesktopOpener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { DesktopOpener.class }, (proxy, method, args) -> opened.add(String.valueOf(args[0])));
    private JDialog last;

    @BeforeAll
    static void display() {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
    }

    /**
     * J16: unlocking the active identity asks through the login dialog; a wrong passphrase brings the
     * dialog back with its message, the right one (entered with the default button) unlocks. The logoff
     * URI is opened on login and on logout.
     */
    @Test
    void loginDialogUnlocksTheActiveIdentity() throws Exception {
        IdentityRegistry registry = registry("lena", "Secret1Pass");
        registry.setActiveIdentity("lena");
        DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
        ConnectionStateTracker tracker = new ConnectionStateTracker();
        tracker.setRunning(true);
        ServiceLocator.register(ConnectionStatePolicy.class, new ConnectionStatePolicy());
        ServiceLocator.register(StatusProvider.class, new StatusProvider(authenticator, registry, tracker));
        ServiceLocator.register(PassphrasePolicy.class, policy());
        authenticator.addAuthenticationListener(new LogoffListener("https://origin/logoff", opener));
        Notifier notifier = (Notifier) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Notifier.class }, (p, m, a) -> null);
        KeyStoreAuthenticator keyStore = new KeyStoreAuthenticator(new CommandLineConfiguration(new String[] {
                "truststore.path=" + new TestCa().trustStore(dir, "changeit"), "truststore.password=changeit" }),
                new LoginCredentialHandler(registry, notifier, new ConfigurationService("3.1.0")), registry, authenticator, policy());

        CompletableFuture<Object> login = CompletableFuture.supplyAsync(() -> {
            try {
                return keyStore.getSslSocketFactory();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        submit(null, "login.passphrase", "wrong");
        submit(Messages.getMessage("LoginPassphraseController.ErrorWrongPassphrase"), "login.passphrase", "Secret1Pass");
        assertNotNull(login.get(20, TimeUnit.SECONDS));
        assertTrue(authenticator.isAuthenticated());
        authenticator.logout();
        assertEquals(List.of("https://origin/logoff", "https://origin/logoff"), opened);
    }

    /**
     * J17: the change-passphrase dialog keeps OK disabled for a passphrase that breaks the strength
     * rules, rewrites the store under a strong one and clears the expiry the policy had set.
     */
    @Test
    void changePassphraseRewritesTheStore() throws Exception {
        IdentityRegistry registry = registry("mara", "weakpass12");
        PassphraseExpiryPolicy policy = policy();
        assertTrue(policy.check("mara", "weakpass12".toCharArray()).isFirstCheck());
        SwingUtilities.invokeAndWait(() -> new ChangePassphraseWizard(registry, rule(), policy,
                SecurityFactory.createKeyStoreAccess(), SecurityFactory.createKeyStoreFileOps()).start(null, registry.getIdentity("mara"), "x"));
        JDialog dialog = dialog("x");
        SwingUtilities.invokeAndWait(() -> {
            text(dialog, "changepassphrase.passphrase.old").setText("weakpass12");
            text(dialog, "changepassphrase.passphrase.new").setText("weakpass34");
            text(dialog, "changepassphrase.passphrase.repeat").setText("weakpass34");
            assertFalse(dialog.getRootPane().getDefaultButton().isEnabled());
            text(dialog, "changepassphrase.passphrase.new").setText("Strong-Pass34");
            text(dialog, "changepassphrase.passphrase.repeat").setText("Strong-Pass34");
            dialog.getRootPane().getDefaultButton().doClick();
            dialog.getRootPane().getDefaultButton().doClick();
        });
        KeyStoreHandler store = SecurityFactory.createKeyStoreAccess();
        store.load((InputStream) null, (char[]) null);
        SecurityFactory.createKeyStoreFileOps().importKeyStore(store, registry.getIdentity("mara").getKeyStorePath(), "Strong-Pass34".toCharArray());
        assertNotNull(store.getPrivateKey("Strong-Pass34".toCharArray()));
        assertEquals(Optional.empty(), policy.readExpiry("mara"));
        assertFalse(DialogWindow.hasOpenDialogs());
    }

    /**
     * J20: the edit dialog moves the key store through its move dialog, then opens a copy of the moved
     * file, and saves the comment.
     */
    @Test
    void editDialogMovesTheKeyStoreAndSavesTheComment() throws Exception {
        IdentityRegistry registry = registry("nora", "Secret1Pass");
        File old = new File(registry.getIdentity("nora").getKeyStorePath());
        String moved = dir.resolve("moved.p12").toString();
        ServiceLocator.register(MoveIdentityWizard.class, new MoveIdentityWizard(registry, SecurityFactory.createKeyStoreAccess(),
                SecurityFactory.createKeyStoreFileOps()));
        SwingUtilities.invokeAndWait(() -> new EditIdentityWizard(registry, opener).edit(null, registry.getIdentity("nora")));
        JDialog edit = dialog(null);
        SwingUtilities.invokeAndWait(() -> button(edit, "EditIdentityView.moveButton.label").doClick());
        JDialog move = dialog(null);
        SwingUtilities.invokeAndWait(() -> {
            find(move, JTextField.class, c -> !(c instanceof JPasswordField)).setText(moved);
            text(move, "keystore.passphrase").setText("Secret1Pass");
            move.getRootPane().getDefaultButton().doClick();
            button(edit, "EditIdentityView.openCertButton.label").doClick();
            find(edit, JTextField.class, c -> true).setText("Praxis Nora");
            edit.getRootPane().getDefaultButton().doClick();
        });
        assertEquals("moved.p12.pfx", new File(opened.get(0)).getName());
        Identity identity = registry.getIdentity("nora");
        assertEquals(moved, identity.getKeyStorePath());
        assertEquals("Praxis Nora", identity.getComment());
        assertFalse(old.exists());
    }

    private IdentityRegistry registry(String login, String passphrase) throws Exception {
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Identity identity = new Identity(login);
        identity.setKeyStorePath(new TestCa().userStore(dir, login, passphrase));
        registry.addIdentity(identity);
        return registry;
    }

    private PassphraseExpiryPolicy policy() {
        return new PassphraseExpiryPolicy(rule(), dir.resolve(".password-policy-data").toFile());
    }

    /** Like the starter's rule, which also asks for an upper case letter. */
    private static PassphraseStrengthChecker rule() {
        PassphraseStrengthChecker rule = new PassphraseStrengthChecker(10);
        rule.setMinUpperCount(1);
        return rule;
    }

    /** Types the passphrase into the next dialog once it shows the message, and presses its default button. */
    private void submit(String message, String field, String passphrase) throws Exception {
        JDialog dialog = dialog(message);
        SwingUtilities.invokeAndWait(() -> {
            text(dialog, field).setText(passphrase);
            dialog.getRootPane().getDefaultButton().doClick();
        });
    }

    /** Waits for a dialog other than the last one, showing the message if one is given. */
    private JDialog dialog(String message) throws Exception {
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            JDialog[] found = new JDialog[1];
            SwingUtilities.invokeAndWait(() -> {
                for (Window window : Window.getWindows()) {
                    if (window instanceof JDialog && window != last && window.isShowing() && (message == null
                            || find((JDialog) window, JTextComponent.class, c -> message.equals(c.getText())) != null)) {
                        found[0] = (JDialog) window;
                    }
                }
            });
            if (found[0] != null) {
                return last = found[0];
            }
        }
        throw new AssertionError("no dialog showing " + message);
    }

    private static JTextComponent text(Container container, String name) {
        return find(container, JTextComponent.class, c -> name.equals(c.getName()));
    }

    private static AbstractButton button(Container container, String key) {
        return find(container, AbstractButton.class, c -> Messages.getMessage(key).equals(c.getText()));
    }

    private static <T> T find(Container container, Class<T> type, java.util.function.Predicate<T> test) {
        return ComponentTree.find(container, type).stream().filter(test).findFirst().orElse(null);
    }
}
