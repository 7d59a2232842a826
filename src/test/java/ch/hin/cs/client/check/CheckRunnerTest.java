package ch.hin.cs.client.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.auth.SslSocketFactoryServiceImpl;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.version.VersionsFactoryImpl;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.info.HttpInfoProvider;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.server.service.certificate.CertificateServiceClient;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceClient;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CheckRunnerTest {

    private static final String PASS = "Secret1Pass";

    @TempDir
    Path dir;

    private Path files;

    /**
     * J21: the daily checks against the stand-in platform, joined as the starter joins them: the
     * version messages for a current, deprecated, expired and unknown running version, the active
     * info message (not the expired one), the certificate about to expire; an unreachable server
     * stops the run after the connectivity check.
     */
    @Test
    void reportsConnectivityVersionInfoAndIdentity() throws Exception {
        files = Files.createDirectory(dir.resolve("files"));
        Files.writeString(files.resolve("ping.txt"), "ok");
        Files.writeString(files.resolve("info.xml"), "<InfoMessages>" + info(-5, 5, "Wartung am Sonntag") + info(-9, -2, "Alte Meldung")
                + "</InfoMessages>");
        Properties settings = new Properties();
        settings.put("out.dir", dir.resolve("out").toString());
        settings.put("files.port", "0");
        settings.put("files.dir", files.toString());
        settings.put("soap.port", "0");
        settings.put("soap.tls.port", "0");
        settings.put("certificate.days", "10");
        settings.put("stores", "erik");
        settings.put("stores.password", PASS);
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try {
            StringBuilder args = new StringBuilder("truststore.path=" + dir.resolve("out/truststore.jks") + " truststore.password=changeit"
                    + " content.directory.path=" + dir);
            String[][] targets = { { "connectivity.", "/ping.txt" }, { "infomessages.", "/info.xml" }, { "versions.", "/versions.xml" } };
            for (String[] target : targets) {
                args.append(String.format(" %1$sprotocol=http %1$shost=127.0.0.1 %1$sport=%2$d %1$spath=%3$s", target[0],
                        platform.getPort("files.port"), target[1]));
            }
            CommandLineConfiguration configuration = new CommandLineConfiguration(args.toString().split(" "));
            DefaultAuthenticator defaultAuthenticator = new DefaultAuthenticator(configuration);
            ProxyConfigurationImpl proxy = new ProxyConfigurationImpl(configuration);
            ConnectionFactory connections = new ConnectionFactory(configuration, proxy, defaultAuthenticator);

            IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
            X509Certificate certificate = addIdentity(registry, dir.resolve("out/erik.p12"));
            DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
            KeyStoreAuthenticator keyStoreAuthenticator = new KeyStoreAuthenticator(configuration,
                    state -> new Credentials("erik", PASS.toCharArray()), registry, authenticator,
                    new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".policy").toFile()));
            keyStoreAuthenticator.getSslSocketFactory();
            CertificateAuthenticator certificates = new CertificateAuthenticator(authenticator, registry,
                    SecurityFactory.createKeyStoreFileOps(), new AsyncRunnerProvider().getCachedRunner(), new CertificateValidityChecker(
                            new CertificateServiceClient("http://127.0.0.1:" + platform.getPort("soap.port"),
                                    new SslSocketFactoryServiceImpl(defaultAuthenticator)),
                            new RestrictedCertificateServiceClient("https://127.0.0.1:" + platform.getPort("soap.tls.port"),
                                    new SslSocketFactoryServiceImpl(keyStoreAuthenticator), "127.0.0.1")));
            VersionsFactoryImpl versions = new VersionsFactoryImpl(connections);
            UpgradeService upgrades = new UpgradeService(new AsyncRunnerProvider().getCachedRunner(), new FileDownloader(proxy,
                    defaultAuthenticator), versions, new UnixPlatform().createInstaller(configuration, new FileUtils()),
                    new ExtractorFactory(new FilePermissionGranter()), configuration, new FileUtils());

            ConnectionStateTracker tracker = new ConnectionStateTracker();
            CheckRunner runner = new CheckRunner();
            runner.addCheck(new ConnectivityCheck(connections, tracker));
            VersionCheck versionCheck = new VersionCheck(new UnixPlatform(), "3.1.0", versions, tracker, configuration,
                    new VersionSource(new UnixPlatform(), configuration), upgrades);
            runner.addCheck(versionCheck);
            runner.addCheck(new InfoCheck(new HttpInfoProvider(connections)));
            runner.addCheck(new ActiveIdentityCheck(certificates, registry, authenticator));

            catalogue(version("3.1.0", false, 400, 800) + version("3.2.0", false, 0, 0));
            runner.runAll();
            assertEquals(List.of("WARNING Diese Version ist gültig bis " + day(800) + ". (UpgradeAction)",
                    "INFO Verfügbare Versionen: 3.2.0",
                    "INFO Version 3.2.0 ist verfügbar. (UpgradeAction)",
                    "INFO Wartung am Sonntag",
                    "ERROR Das Zertifikat von erik läuft bald ab (" + new SimpleDateFormat("dd.MM.yy").format(certificate.getNotAfter())
                            + "). Bitte erneuern Sie es."), texts(runner.getAllMessages()));
            assertEquals(ConnectionState.RUNNING, tracker.getState());

            catalogue(version("3.1.0", true, -1, 30) + version("3.2.0", false, 0, 0));
            runner.runAll();
            assertEquals(List.of("WARNING Diese Version ist noch 30 Tage gültig (bis " + day(30) + "). (UpgradeAction)",
                    "INFO Verfügbare Versionen: 3.2.0", "WARNING Ende 3.1.0 (UpgradeAction)"), texts(versionCheck.getMessages()));
            assertEquals(ConnectionState.RUNNING, tracker.getState());

            catalogue(version("3.1.0", false, -30, -1) + version("3.2.0", false, 0, 0));
            runner.runAll();
            assertEquals(List.of("ERROR Diese Version ist seit dem " + day(-1) + " abgelaufen. (UpgradeAction)",
                    "INFO Verfügbare Versionen: 3.2.0", "ERROR Aus 3.1.0 (UpgradeAction)"), texts(versionCheck.getMessages()));
            assertEquals(ConnectionState.BLOCKED, tracker.getState());

            catalogue(version("3.0.0", false, 0, 0) + version("3.2.0", false, 0, 0));
            runner.runAll();
            assertEquals(List.of("ERROR Diese Version ist unbekannt oder veraltet. Bitte installieren Sie eine neuere Version. (UpgradeAction)"),
                    texts(versionCheck.getMessages()));
            assertEquals(ConnectionState.BLOCKED, tracker.getState());

            platform.stop();
            runner.runAll();
            assertEquals(List.of("ERROR Keine Verbindung zum Internet. Bitte prüfen Sie die Proxy-Einstellungen. (ChangeProxySettingsAction)"),
                    texts(runner.getAllMessages()));
            assertTrue(versionCheck.isPending());
        } finally {
            platform.stop();
        }
    }

    /** The platform's store as the active identity, its key store present. */
    private static X509Certificate addIdentity(IdentityRegistry registry, Path store) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keyStore.load(in, PASS.toCharArray());
        }
        X509Certificate certificate = (X509Certificate) keyStore.getCertificate("default");
        Identity identity = new Identity("erik");
        identity.setKeyStorePath(store.toString());
        identity.setCertificateSerialNumber(certificate.getSerialNumber().toString(16));
        registry.addIdentity(identity);
        registry.setActiveIdentity("erik");
        return certificate;
    }

    private void catalogue(String versions) throws Exception {
        Files.writeString(files.resolve("versions.xml"), "<Versions>" + versions + "</Versions>");
    }

    /** A version released yesterday with its upgrade date and end of life in days from today (0: none). */
    private static String version(String number, boolean deprecated, int upgrade, int end) {
        return "<Version><Number>" + number + "</Number><Deprecated>" + deprecated + "</Deprecated>"
                + "<Validity><Date>" + day(-1) + "</Date><Message><German>Version " + number + " ist verfügbar.</German></Message></Validity>"
                + (upgrade == 0 ? "" : "<UpgradeValidity><Date>" + day(upgrade) + "</Date><Message><German>Ende " + number + "</German></Message></UpgradeValidity>")
                + (end == 0 ? "" : "<CurrentValidity><Date>" + day(end) + "</Date><Message><German>Aus " + number + "</German></Message></CurrentValidity>")
                + "</Version>";
    }

    private static String info(int start, int end, String text) {
        return "<InfoMessage><Start>" + day(start) + "</Start><End>" + day(end) + "</End><Message><German>" + text
                + "</German><French>-</French></Message></InfoMessage>";
    }

    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"));
    }

    private static List<String> texts(Collection<Message> messages) {
        return messages.stream().map(message -> message.getLevel() + " " + message.getText()
                + (message.getAction() == null ? "" : " (" + message.getAction().getClass().getSimpleName() + ")")).collect(Collectors.toList());
    }
}
