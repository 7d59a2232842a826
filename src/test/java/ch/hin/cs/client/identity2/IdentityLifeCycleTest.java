package ch.hin.cs.client.identity2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.common.exception.ApplicationException;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.auth.SslSocketFactoryServiceImpl;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.security.impl.SeedGenerator;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;
import ch.hin.cs.server.service.certificate.CertificateService;
import ch.hin.cs.server.service.certificate.CertificateServiceClient;
import ch.hin.cs.server.service.certificate.CertificateState;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.identity.IdentityServiceClient;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateService;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceClient;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The identity life cycle against the stand-in platform, its services started in-process, with the
 * clients wired as the starter wires them.
 */
class IdentityLifeCycleTest {

    private static final String INIT = "Init-4711";
    private static final String PASS = "Secret1Pass";

    private static PlatformStub platform;
    private static Path platformDir;

    @TempDir
    Path dir;

    private IdentityRegistry registry;
    private DelegatingAuthenticationManager authenticator;
    private KeyStoreAuthenticator keyStoreAuthenticator;
    private SslSocketFactoryServiceImpl publicSsl;
    private CertificateServiceClient certificates;
    private RestrictedCertificateServiceClient restricted;
    private IdentityRegistrar registrar;
    private CertificateAuthenticator certificateAuthenticator;

    @BeforeAll
    static void startPlatform(@TempDir Path out) throws Exception {
        Properties settings = new Properties();
        settings.put("out.dir", out.toString());
        settings.put("soap.port", "0");
        settings.put("soap.tls.port", "0");
        settings.put("accounts", "anna,bert,carl,eve,fred,gina,hans,ida,jan");
        for (String login : settings.getProperty("accounts").split(",")) {
            settings.put("account." + login + ".password", INIT);
        }
        settings.put("account.bert.state", "used");
        settings.put("account.carl.state", "expired");
        settings.put("account.eve.upgrade", "http://127.0.0.1/upgrade");
        settings.put("stores", "erik");
        settings.put("stores.password", PASS);
        platformDir = out;
        platform = new PlatformStub(settings);
        platform.start();
    }

    @AfterAll
    static void stopPlatform() throws Exception {
        platform.stop();
    }

    @BeforeEach
    void wire() throws Exception {
        Configuration configuration = new CommandLineConfiguration(new String[] {
                "truststore.path=" + platformDir.resolve("truststore.jks"), "truststore.password=changeit" });
        registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        authenticator = new DelegatingAuthenticationManager();
        keyStoreAuthenticator = new KeyStoreAuthenticator(configuration,
                state -> new Credentials(registry.getActiveLoginName(), PASS.toCharArray()), registry, authenticator,
                new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".password-policy-data").toFile()));
        String publicBase = "http://127.0.0.1:" + platform.getPort("soap.port");
        publicSsl = new SslSocketFactoryServiceImpl(new DefaultAuthenticator(configuration));
        certificates = new CertificateServiceClient(publicBase, publicSsl);
        restricted = new RestrictedCertificateServiceClient("https://127.0.0.1:" + platform.getPort("soap.tls.port"),
                new SslSocketFactoryServiceImpl(keyStoreAuthenticator), "127.0.0.1");
        registrar = registrar(certificates);
        certificateAuthenticator = new CertificateAuthenticator(authenticator, registry, SecurityFactory.createKeyStoreFileOps(),
                new AsyncRunnerProvider().getCachedRunner(), new CertificateValidityChecker(certificates, restricted));
    }

    /** J14: the identity service's answer for each kind of login; then a registration that is accepted. */
    @Test
    void registersAnIdentity() throws Exception {
        assertEquals(RegistrationStatus.PASSWORD_ALREADY_USED, registrar.checkRegistrationCredentials("bert", INIT).getStatus());
        assertEquals(RegistrationStatus.CREDENTIALS_EXPIRED, registrar.checkRegistrationCredentials("carl", INIT).getStatus());
        assertEquals(RegistrationStatus.CREDENTIALS_UNKNOWN, registrar.checkRegistrationCredentials("anna", "wrong").getStatus());
        assertEquals("http://127.0.0.1/upgrade", registrar.checkRegistrationCredentials("eve", INIT).getUpgradeUrl());
        assertEquals(RegistrationStatus.CREDENTIALS_ACCEPTED, registrar.checkRegistrationCredentials("anna", INIT).getStatus());

        registrar.registerIdentity("anna", INIT, PASS.toCharArray(), "Anna");

        Identity identity = registry.getIdentity("anna");
        assertEquals(dir.resolve("anna.hin").toString(), identity.getKeyStorePath());
        assertEquals("Personal", identity.getType());
        assertEquals(CertificateState.VALID_EXISTS, certificates.getInactiveCertificateStatus2("anna", identity.getCertificateSerialNumber()));
        assertEquals(RegistrationStatus.PASSWORD_ALREADY_USED, registrar.checkRegistrationCredentials("anna", INIT).getStatus());
    }

    /**
     * A failure after the certificate was issued undoes the earlier steps: an unwritable key store
     * revokes the new certificate; a refused activation removes the identity and its key store.
     */
    @Test
    void failedRegistrationRollsBack() throws Exception {
        Files.createDirectory(dir.resolve("hans.hin"));
        String[] serial = new String[1];
        registrar = registrar(failing(CertificateService.class, certificates, "createCertificate2", serial));
        assertThrows(UpgradeStepException.class, () -> registrar.registerIdentity("hans", INIT, PASS.toCharArray(), "Hans"));
        assertNull(registry.getIdentity("hans"));
        assertEquals(CertificateState.EXPIRED_EXISTS, certificates.getInactiveCertificateStatus2("hans", serial[0]));

        registrar = registrar(failing(CertificateService.class, certificates, "activateClientCertificate2", null));
        assertThrows(UpgradeStepException.class, () -> registrar.registerIdentity("ida", INIT, PASS.toCharArray(), "Ida"));
        assertNull(registry.getIdentity("ida"));
        assertFalse(dir.resolve("ida.hin").toFile().exists());
    }

    /** J15 (service part): a key store the platform issued is opened and its certificate status read. */
    @Test
    void validatesAnImportedKeyStore() throws Exception {
        AuthenticationResult result = certificateAuthenticator.authenticate("erik",
                platformDir.resolve("erik.p12").toString(), PASS.toCharArray());
        assertTrue(result.isValid());
        assertEquals(AccountKind.OK, result.getAccountKind());
        assertEquals(AccessMode.OK, result.getAccessMode());
    }

    /**
     * J18: the renewal writes a new key store for a new, active certificate; the old certificate is
     * revoked. The old store is kept in the backup directory while the renewal runs.
     */
    @Test
    void renewsThroughTheRestrictedService() throws Exception {
        login("fred");
        String oldSerial = registry.getIdentity("fred").getCertificateSerialNumber();
        Path oldStore = Files.copy(dir.resolve("fred.hin"), dir.resolve("old.p12"));

        assertEquals("EverythingOk", renewer(restricted).renewRestrictedCertificate("fred", PASS.toCharArray(), RevocationReason.KEY_COMPROMISE));

        String newSerial = registry.getIdentity("fred").getCertificateSerialNumber();
        assertNotEquals(oldSerial, newSerial);
        assertFalse(dir.resolve("backup").resolve("fred.hin.backup").toFile().exists());
        AuthenticationResult renewed = certificateAuthenticator.authenticate("fred", "", PASS.toCharArray());
        assertTrue(renewed.isValid());
        assertEquals(newSerial, authenticator.getCertificate().getSerialNumber().toString(16));
        AuthenticationResult old = certificateAuthenticator.authenticate("fred", oldStore.toString(), PASS.toCharArray());
        assertEquals(AccountKind.REVOKED, old.getAccountKind());
        assertFalse(old.isValid());
    }

    /** A refused activation puts the old key store back from the backup and the identity back to it. */
    @Test
    void failedRenewalRestoresTheBackup() throws Exception {
        login("gina");
        Identity gina = registry.getIdentity("gina");
        gina.setType("Restricted");
        registry.updateIdentity(gina);
        String oldSerial = gina.getCertificateSerialNumber();
        byte[] oldStore = Files.readAllBytes(dir.resolve("gina.hin"));

        RestrictedCertificateRenewer renewer = renewer(failing(RestrictedCertificateService.class, restricted, "activateClientCertificate", null));
        assertThrows(UpgradeStepException.class,
                () -> renewer.renewRestrictedCertificate("gina", PASS.toCharArray(), RevocationReason.AFFILIATION_CHANGED));

        assertEquals(oldSerial, registry.getIdentity("gina").getCertificateSerialNumber());
        assertEquals("Restricted", registry.getIdentity("gina").getType());
        assertEquals(new String(oldStore, "ISO-8859-1"), new String(Files.readAllBytes(dir.resolve("gina.hin")), "ISO-8859-1"));
    }

    /** J19: the status of the logged-in identity is read and stored on it with the last login. */
    @Test
    void storesTheCertificateStatusOnTheIdentity() throws Exception {
        login("jan");
        Calendar before = Calendar.getInstance();
        CertificateStatusChecker checker = new CertificateStatusChecker(authenticator, registry,
                new CertificateValidityChecker(certificates, restricted), new ConfigurationService("3.0"));

        assertTrue(checker.checkCertificateStatus("jan"));

        Identity identity = registry.getIdentity("jan");
        assertEquals(AccountKind.OK, identity.getAccountKind());
        assertEquals(AccessMode.OK, identity.getAccessMode());
        assertFalse(identity.getLastLogin().before(before));
    }

    /** Registers the login, makes it the active identity and unlocks it, as the add-identity wizard leaves it. */
    private void login(String login) throws Exception {
        registrar.registerIdentity(login, INIT, PASS.toCharArray(), login);
        registry.setActiveIdentity(login);
        keyStoreAuthenticator.getSslSocketFactory();
    }

    private IdentityRegistrar registrar(CertificateService service) {
        return new IdentityRegistrar(dir.toFile(), SecurityFactory.createCertificateFactory(), SecurityFactory.createKeyStoreFileOps(),
                registry, new AsyncRunnerProvider().getCachedRunner(), service, new IdentityServiceClient(
                        "http://127.0.0.1:" + platform.getPort("soap.port"), publicSsl), new SeedGenerator());
    }

    private RestrictedCertificateRenewer renewer(RestrictedCertificateService service) {
        return new RestrictedCertificateRenewer(dir.toFile(), dir.resolve("backup").toFile(), SecurityFactory.createCertificateFactory(),
                SecurityFactory.createKeyStoreFileOps(), registry, new AsyncRunnerProvider().getCachedRunner(), service,
                new SeedGenerator(), authenticator);
    }

    /**
     * The service, except that the named call is refused; or, with a serial holder, the named call
     * (a certificate request) goes through and the new certificate's serial is noted.
     */
    private static <T> T failing(Class<T> type, T service, String method, String[] serial) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, m, args) -> {
            if (m.getName().equals(method) && serial == null) {
                throw new ApplicationException(new IllegalStateException("refused"));
            }
            Object result;
            try {
                result = m.invoke(service, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            if (m.getName().equals(method)) {
                serial[0] = SecurityFactory.createCertificateFactory().parseCertificate((byte[]) result).getSerialNumber().toString(16);
            }
            return result;
        }));
    }
}
