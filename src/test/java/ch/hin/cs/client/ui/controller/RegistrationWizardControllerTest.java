package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.SslSocketFactoryServiceImpl;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.security.impl.SeedGenerator;
import ch.hin.cs.server.service.certificate.CertificateServiceClient;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.identity.IdentityServiceClient;
import ch.hin.cs.stub.platform.PlatformStub;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J14 through the UI: the certificate wizard, opened through its controller, checks the initial
 * password with the stand-in platform; a wrong one is counted in the attempts file, a right one
 * leads to the passphrase page.
 */
class RegistrationWizardControllerTest {

    @Test
    void registrationChecksTheInitialPassword(@TempDir Path dir) throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        Properties settings = new Properties();
        settings.put("out.dir", dir.toString());
        settings.put("soap.port", "0");
        settings.put("soap.tls.port", "0");
        settings.put("accounts", "anna");
        settings.put("account.anna.password", "Init-4711");
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try {
            CommandLineConfiguration configuration = new CommandLineConfiguration(new String[] {
                    "truststore.path=" + dir.resolve("truststore.jks"), "truststore.password=changeit" });
            IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
            String base = "http://127.0.0.1:" + platform.getPort("soap.port");
            SslSocketFactoryServiceImpl ssl = new SslSocketFactoryServiceImpl(new DefaultAuthenticator(configuration));
            CertificateServiceClient certificates = new CertificateServiceClient(base, ssl);
            DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
            IdentityRegistrar registrar = new IdentityRegistrar(dir.toFile(), SecurityFactory.createCertificateFactory(),
                    SecurityFactory.createKeyStoreFileOps(), registry, new AsyncRunnerProvider().getCachedRunner(), certificates,
                    new IdentityServiceClient(base, ssl), new SeedGenerator());
            CertificateAuthenticator certificateAuthenticator = new CertificateAuthenticator(authenticator, registry,
                    SecurityFactory.createKeyStoreFileOps(), new AsyncRunnerProvider().getCachedRunner(),
                    new CertificateValidityChecker(certificates, null));
            UnixPlatform unix = new UnixPlatform() {
                @Override
                public File getInstallDirectory() {
                    return dir.toFile();
                }
            };
            RegistrationWizardController wizard = new RegistrationWizardController(authenticator, certificateAuthenticator,
                    registrar, new PassphraseStrengthChecker(10), unix, registry, SecurityFactory.createKeyStoreAccess(),
                    SecurityFactory.createKeyStoreFileOps(), new LayeredConfiguration(configuration, false, false));

            SwingUtilities.invokeAndWait(() -> wizard.startCertificateWizard(null));
            Thread.sleep(1000);
            SwingUtilities.invokeAndWait(() -> {
                Component register = find(c -> c instanceof JTextArea && ((JTextArea) c).getText().startsWith("Neue Identit"));
                register.dispatchEvent(new MouseEvent(register, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
            });
            enter("wrong");
            assertTrue(wizard.wizard.getWindow().isShowing());
            assertEquals("{\"anna\":1}", Files.readString(dir.resolve("reg-pass-attempts.json")));
            enter("Init-4711");
            SwingUtilities.invokeAndWait(() -> assertEquals(2, count(c -> c instanceof JPasswordField)));
            assertEquals("{}", Files.readString(dir.resolve("reg-pass-attempts.json")));
            SwingUtilities.invokeAndWait(() -> wizard.wizard.close());
        } finally {
            platform.stop();
        }
    }

    /** Types the login and the initial password and presses Next, then waits for the check. */
    private static void enter(String initialPassword) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) find(c -> c instanceof JTextField && !(c instanceof JPasswordField))).setText("anna");
            ((JPasswordField) find(c -> c instanceof JPasswordField)).setText(initialPassword);
            ((AbstractButton) find(c -> c instanceof AbstractButton && "Weiter".equals(((AbstractButton) c).getText()))).doClick();
        });
        Thread.sleep(3000);
    }

    private static Component find(Predicate<Component> test) {
        List<Component> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            collect(window, test, found);
        }
        assertFalse(found.isEmpty(), "not shown");
        return found.get(0);
    }

    private static int count(Predicate<Component> test) {
        List<Component> found = new ArrayList<>();
        for (Window window : Window.getWindows()) {
            collect(window, test, found);
        }
        return found.size();
    }

    private static void collect(Component component, Predicate<Component> test, List<Component> found) {
        if (component.isShowing() && test.test(component)) {
            found.add(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, test, found);
            }
        }
    }
}
