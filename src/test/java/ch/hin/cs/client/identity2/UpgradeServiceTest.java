package ch.hin.cs.client.identity2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.archive.ExtractorFactory;
import ch.hin.cs.client.archive.FileUtils;
import ch.hin.cs.client.async.AsyncRunnerProvider;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.core.download.FileDownloader;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionCatalog;
import ch.hin.cs.client.core.version.VersionValidity;
import ch.hin.cs.client.core.version.VersionsFactory;
import ch.hin.cs.client.core.version.VersionsFactoryImpl;
import ch.hin.cs.client.permissions.FilePermissionGranter;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.upgrade.error.VersionUpgradeException;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class UpgradeServiceTest {

    /** The launcher of an unpacked version: starts the client from the version folder, where its settings lie. */
    private static final String LAUNCHER = "#!/bin/sh\ncd \"$(dirname \"$0\")/..\" || exit 1\n"
            + "exec \"${HIN_CLIENT_JAVA_HOME:-/usr}/bin/java\" -cp 'lib/*' ch.hin.cs.client.HINClient \"$@\"\n";

    @TempDir
    Path dir;

    /**
     * J23: the example catalogue served by the stand-in offers 3.2.0 to a 3.1.0 client; its archive is
     * downloaded with progress into versions/3.2.0, unpacked, the archive removed and the basedir
     * settings copied. A missing archive gives the download error.
     */
    @Test
    void listsDownloadsAndUnpacksAnUpgrade() throws Exception {
        Path content = Files.createDirectories(dir.resolve("content"));
        PlatformStub platform = startFileServer(dir);
        try {
            int port = platform.getPort("files.port");
            Files.writeString(content.resolve("hinclient.basedir.properties"), "content.directory.path=" + content + "\n");
            UpgradeService service = catalogueService(content, port);

            SettingsHolder list = service.listAvailableVersions("3.1.0");
            assertEquals("3.1.0", list.getVersion().toString());
            assertEquals("[3.2.0]", list.getRegistry().getVersions().toString());
            Version upgrade = list.getRegistry().getVersions().iterator().next();

            List<Event> events = new ArrayList<>();
            download(service, upgrade, events).getValue();
            Path installed = content.resolve("versions/3.2.0");
            assertEquals(LAUNCHER, Files.readString(installed.resolve(new UnixPlatform().getLauncherPath())));
            assertTrue(Files.isExecutable(installed.resolve(new UnixPlatform().getLauncherPath())));
            assertEquals(Files.readString(content.resolve("hinclient.basedir.properties")),
                    Files.readString(installed.resolve("hinclient.basedir.properties")));
            assertEquals(List.of("HIN Client", "hinclient.basedir.properties"),
                    Files.list(installed).map(path -> path.getFileName().toString()).sorted().collect(Collectors.toList()));
            assertEquals("BEFORE_DOWNLOAD 0, DOWNLOADING 100, AFTER_DOWNLOAD 0", events.stream()
                    .map(event -> ((DownloadEvent) event).getState() + " " + ((DownloadEvent) event).getProgress())
                    .distinct().filter(text -> !text.matches("DOWNLOADING [1-9]?\\d")).collect(Collectors.joining(", ")));

            upgrade.setArchiveUrl(new URL("http://127.0.0.1:" + port + "/missing"));
            VersionUpgradeException error = assertThrows(VersionUpgradeException.class, () -> download(service, upgrade, events).getValue());
            assertEquals("Could not download http://127.0.0.1:" + port + "/missing/HINClient_unix_3_2_0.tar.gz: 404 - Not Found",
                    error.getMessage());
        } finally {
            platform.stop();
        }
    }

    /**
     * Only released newer versions are offered: not one before its release date, after its upgrade
     * date or end of life. Every newer version after a forced one is forced too, and so takes the installer path.
     */
    @Test
    void offersReleasedNewerVersionsAndForcesThoseAfterAForcedOne() throws Exception {
        VersionCatalog catalog = new VersionCatalog(true);
        version(catalog, "1.1", null, 0).setForceInstall(true);
        Version later = version(catalog, "1.2", null, 0);
        version(catalog, "0.9", null, 0);
        version(catalog, "1.3", Version::setValidity, 1);
        version(catalog, "1.4", Version::setUpgradeValidity, -1);
        version(catalog, "1.5", Version::setCurrentValidity, -1);
        version(catalog, "1.6", Version::setValidity, -1);
        CommandLineConfiguration configuration = new CommandLineConfiguration(new String[] { "content.directory.path=" + dir });
        VersionsFactory factory = () -> catalog;
        SettingsHolder list = service(configuration, factory, new FileDownloader(new ProxyConfigurationImpl(configuration),
                new DefaultAuthenticator(configuration))).listAvailableVersions("1.0");
        assertEquals("[1.1, 1.2, 1.6]", list.getRegistry().getVersions().toString());
        assertTrue(later.isForceInstall());
        assertTrue(later.requiresAdminRights());
    }

    private static Version version(VersionCatalog catalog, String number, BiConsumer<Version, VersionValidity> validity, int days) {
        Version version = new Version(number);
        if (validity != null) {
            VersionValidity date = new VersionValidity();
            date.setDate(Calendar.getInstance());
            date.getDate().add(Calendar.DAY_OF_MONTH, days);
            validity.accept(version, date);
        }
        catalog.add(version);
        return version;
    }

    /** The stand-in's file server on a free port, serving under dir/files its example catalogue (pointing at itself) and a 3.2.0 archive. */
    public static PlatformStub startFileServer(Path dir) throws Exception {
        Path files = Files.createDirectories(dir.resolve("files/upgrade")).getParent();
        Properties settings = new Properties();
        settings.put("out.dir", dir.resolve("out").toString());
        settings.put("files.port", "0");
        settings.put("files.dir", files.toString());
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try (InputStream in = UpgradeServiceTest.class.getResourceAsStream("/platform-stub/files/versions.xml")) {
            Files.writeString(files.resolve("versions.xml"), new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace(":18081/", ":" + platform.getPort("files.port") + "/"));
        }
        writeArchive(files.resolve("upgrade/HINClient_unix_3_2_0.tar.gz"));
        return platform;
    }

    /** The upgrade service of a client in the content folder that reads the catalogue of the file server on the port. */
    public static UpgradeService catalogueService(Path content, int port) {
        CommandLineConfiguration configuration = new CommandLineConfiguration(new String[] { "content.directory.path=" + content,
                "versions.protocol=http", "versions.host=127.0.0.1", "versions.port=" + port, "versions.path=/versions.xml",
                "versions.requestMethod=GET" });
        DefaultAuthenticator authenticator = new DefaultAuthenticator(configuration);
        ProxyConfigurationImpl proxy = new ProxyConfigurationImpl(configuration);
        return service(configuration, new VersionsFactoryImpl(new ConnectionFactory(configuration, proxy, authenticator)),
                new FileDownloader(proxy, authenticator));
    }

    private static UpgradeService service(CommandLineConfiguration configuration, VersionsFactory versions, FileDownloader downloader) {
        return new UpgradeService(new AsyncRunnerProvider().getCachedRunner(), downloader, versions,
                new UnixPlatform().createInstaller(configuration, new FileUtils()), new ExtractorFactory(new FilePermissionGranter()),
                configuration, new FileUtils());
    }

    private static ServiceResult<Void, VersionUpgradeException> download(UpgradeService service, Version version, List<Event> events)
            throws Exception {
        CompletableFuture<ServiceResult<Void, VersionUpgradeException>> done = new CompletableFuture<>();
        service.downloadArchiveAsync(version, new ResultListener<Void, VersionUpgradeException>() {
            @Override
            public void onResult(ServiceResult<Void, VersionUpgradeException> result) {
                done.complete(result);
            }

            @Override
            public void onEvent(Event event) {
                events.add(event);
            }
        });
        return done.get(30, TimeUnit.SECONDS);
    }

    private static void writeArchive(Path archive) throws Exception {
        byte[] launcher = LAUNCHER.getBytes(StandardCharsets.UTF_8);
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(new GZIPOutputStream(Files.newOutputStream(archive)))) {
            TarArchiveEntry entry = new TarArchiveEntry(new UnixPlatform().getLauncherPath());
            entry.setMode(0100755);
            entry.setSize(launcher.length);
            out.putArchiveEntry(entry);
            out.write(launcher);
            out.closeArchiveEntry();
        }
    }
}
