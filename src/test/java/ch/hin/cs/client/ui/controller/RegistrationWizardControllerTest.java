package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.fail;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.auth.SslSocketFactoryServiceImpl;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.LayeredConfiguration;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.identity2.RestrictedCertificateRenewer;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.security.impl.SeedGenerator;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.server.service.certificate.CertificateServiceClient;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.identity.IdentityServiceClient;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceClient;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;
import ch.hin.cs.stub.platform.PlatformStub;
import ch.hin.cs.client.ui.ComponentTree;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * J14, J15 and J18 through their wizards against the stand-in platform, wired as the program wires
 * them: each page is filled and its button pressed as a user does.
 */
class RegistrationWizardControllerTest {

    private static final String PASS = "Secret1Pass";

    @TempDir
    Path dir;

    private PlatformStub platform;
    private IdentityRegistry registry;
    private CertificateAuthenticator certificateAuthenticator;
    private DelegatingAuthenticationManager authenticator;
    private KeyStoreAuthenticator keyStoreAuthenticator;
    private RestrictedCertificateServiceClient restricted;
    private RegistrationWizardController wizard;
    private DialogWindow dialog;

    @BeforeEach
    void wire() throws Exception {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
        Properties settings = new Properties();
        settings.put("out.dir", dir.toString());
        settings.put("soap.port", "0");
        settings.put("soap.tls.port", "0");
        settings.put("accounts", "anna");
        settings.put("account.anna.password", "Init-4711");
        settings.put("stores", "erik");
        settings.put("stores.password", PASS);
        platform = new PlatformStub(settings);
        platform.start();
        CommandLineConfiguration configuration = new CommandLineConfiguration(new String[] {
                "truststore.path=" + dir.resolve("truststore.jks"), "truststore.password=changeit" });
        registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        String base = "http://127.0.0.1:" + platform.getPort("soap.port");
        SslSocketFactoryServiceImpl ssl = new SslSocketFactoryServiceImpl(new DefaultAuthenticator(configuration));
        CertificateServiceClient certificates = new CertificateServiceClient(base, ssl);
        authenticator = new DelegatingAuthenticationManager();
        keyStoreAuthenticator = new KeyStoreAuthenticator(configuration,
                state -> new Credentials(registry.getActiveLoginName(), PASS.toCharArray()), registry, authenticator,
                new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".password-policy-data").toFile()));
        restricted = new RestrictedCertificateServiceClient("https://127.0.0.1:" + platform.getPort("soap.tls.port"),
                new SslSocketFactoryServiceImpl(keyStoreAuthenticator), "127.0.0.1");
        IdentityRegistrar registrar = new IdentityRegistrar(dir.toFile(), SecurityFactory.createCertificateFactory(),
                SecurityFactory.createKeyStoreFileOps(), registry, new AsyncRunnerProvider().getCachedRunner(), certificates,
                new IdentityServiceClient(base, ssl), new SeedGenerator());
        certificateAuthenticator = new CertificateAuthenticator(authenticator, registry,
                SecurityFactory.createKeyStoreFileOps(), new AsyncRunnerProvider().getCachedRunner(),
                new CertificateValidityChecker(certificates, restricted));
        UnixPlatform unix = new UnixPlatform() {
            @Override
            public File getInstallDirectory() {
                return dir.resolve("install").toFile();
            }
        };
        Files.createDirectory(dir.resolve("install"));
        wizard = new RegistrationWizardController(authenticator, certificateAuthenticator, registrar,
                new PassphraseStrengthChecker(10), unix, registry, SecurityFactory.createKeyStoreAccess(),
                SecurityFactory.createKeyStoreFileOps(), new LayeredConfiguration(configuration, false, false));
    }

    @AfterEach
    void close() throws Exception {
        if (platform != null) {
            SwingUtilities.invokeAndWait(() -> dialog.close());
            platform.stop();
        }
    }

    /**
     * J14: a wrong initial password is counted in the attempts file, a right one leads to the
     * passphrase page; the new identity carries the comment given there.
     */
    @Test
    void registersAnIdentity() throws Exception {
        choose("Neue Identit");
        fill("anna", "wrong");
        click("Weiter");
        shows("RegistrationAuthenticationController.errorCredentialsUnknown");
        assertEquals("{\"anna\":1}", Files.readString(dir.resolve("install").resolve("reg-pass-attempts.json")));
        fill("anna", "Init-4711");
        click("Weiter");
        await(c -> count() == 3);
        assertEquals("{}", Files.readString(dir.resolve("install").resolve("reg-pass-attempts.json")));
        fill(PASS, PASS, "Praxis");
        click("Weiter");
        await(c -> c instanceof AbstractButton && "Fertigstellen".equals(((AbstractButton) c).getText()));
        assertEquals("Praxis", registry.getIdentity("anna").getComment());
    }

    /** J15: the stand-in's key store is imported, then imported again in place of the first. */
    @Test
    void importsAKeyStoreTwice() throws Exception {
        for (String expected : new String[] { "erik.p12", "erik1.p12" }) {
            choose("Bestehende Identit");
            fill(dir.resolve("erik.p12").toString(), "wrong");
            click("OK");
            shows("ImportIdentityChooseKeyStoreView.ErrorWrongPassphrase");
            fill(dir.resolve("erik.p12").toString(), PASS);
            click("OK");
            click("Weiter");
            fill("Labor");
            click("Weiter");
            await(c -> c instanceof AbstractButton && "Fertigstellen".equals(((AbstractButton) c).getText()));
            SwingUtilities.invokeAndWait(() -> dialog.close());
            assertEquals(dir.resolve("install").resolve(expected).toString(), registry.getIdentity("erik").getKeyStorePath());
        }
        assertEquals(1, registry.getIdentities().size());
        assertEquals("erik", registry.getActiveLoginName());
        assertEquals("Labor", registry.getIdentity("erik").getComment());
    }

    /** J18: a key store not named after its login is renewed through to the confirmation. */
    @Test
    void renewsTheCertificate() throws Exception {
        Identity identity = new Identity("erik");
        identity.setKeyStorePath(Files.copy(dir.resolve("erik.p12"), dir.resolve("install").resolve("moved.p12")).toString());
        identity.setCertificateSerialNumber("0");
        registry.addIdentity(identity);
        registry.setActiveIdentity("erik");
        keyStoreAuthenticator.getSslSocketFactory();
        RenewWizardController renew = new RenewWizardController(certificateAuthenticator, new RestrictedCertificateRenewer(
                dir.resolve("install").toFile(), dir.resolve("backup").toFile(), SecurityFactory.createCertificateFactory(),
                SecurityFactory.createKeyStoreFileOps(), registry, new AsyncRunnerProvider().getCachedRunner(), restricted,
                new SeedGenerator(), authenticator), new PassphraseStrengthChecker(10),
                new KeyStoreInspector(SecurityFactory.createKeyStoreAccess(), SecurityFactory.createKeyStoreFileOps()));

        SwingUtilities.invokeAndWait(() -> renew.showWizard(null, registry.getIdentity("erik"), RevocationReason.AFFILIATION_CHANGED));
        dialog = renew.wizard;
        fill(PASS, "Renewed1Pass", "Renewed1Pass");
        click("Weiter");
        shows("RenewWizard.confirmationTitle");
        Identity renewed = registry.getIdentity("erik");
        assertEquals(dir.resolve("install").resolve("erik.hin").toString(), renewed.getKeyStorePath());
        assertNotEquals("0", renewed.getCertificateSerialNumber());
    }

    /** Opens the certificate wizard and picks the choice whose text starts so. */
    private void choose(String choice) throws Exception {
        SwingUtilities.invokeAndWait(() -> wizard.startCertificateWizard(null));
        dialog = wizard.wizard;
        Component link = await(c -> c instanceof JTextArea && ((JTextArea) c).getText().startsWith(choice));
        SwingUtilities.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false)));
    }

    private void shows(String key) throws Exception {
        await(c -> c instanceof JTextComponent && Messages.getMessage(key).equals(((JTextComponent) c).getText()));
    }

    /** Types the texts into the page's enabled text fields, in their order. */
    private void fill(String... texts) throws Exception {
        await(c -> count() >= texts.length);
        SwingUtilities.invokeAndWait(() -> {
            List<Component> fields = showing(c -> c instanceof JTextField && c.isEnabled());
            for (int i = 0; i < texts.length; i++) {
                ((JTextField) fields.get(i)).setText(texts[i]);
            }
        });
    }

    private int count() {
        return showing(c -> c instanceof JTextField && c.isEnabled()).size();
    }

    private void click(String text) throws Exception {
        AbstractButton button = (AbstractButton) await(c -> c instanceof AbstractButton && c.isEnabled()
                && text.equals(((AbstractButton) c).getText()));
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** Waits up to 20 s for a showing component that passes the test. */
    private Component await(Predicate<Component> test) throws Exception {
        for (int i = 0; i < 200; i++) {
            List<List<Component>> found = new ArrayList<>();
            SwingUtilities.invokeAndWait(() -> found.add(showing(test)));
            if (!found.get(0).isEmpty()) {
                return found.get(0).get(0);
            }
            Thread.sleep(100);
        }
        return fail("not shown");
    }

    /** The showing components of the wizard's dialog that pass the test, in layout order. */
    private List<Component> showing(Predicate<Component> test) {
        return ComponentTree.find(dialog.getWindow(), Component.class).stream().filter(c -> c.isShowing() && test.test(c))
                .collect(Collectors.toList());
    }
}
