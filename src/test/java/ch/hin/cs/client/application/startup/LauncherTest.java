package ch.hin.cs.client.application.startup;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.application.tools.TerminalServerPortsTool;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start from the command line, each in its own JVM, with the config folder run/ of the repo
 * (its stand-in ports replaced by those of this test's stand-in platform).
 */
class LauncherTest {

    private static final String PASS = "Dave-Store-2024";

    @TempDir
    static Path out;
    private static PlatformStub platform;
    private static final Map<String, String> ports = new HashMap<>();

    @TempDir
    Path dir;
    private Path run;

    @BeforeAll
    static void startPlatform() throws Exception {
        Properties settings = new Properties();
        settings.put("out.dir", out.toString());
        settings.put("files.dir", "stubs/src/main/resources/platform-stub/files");
        settings.put("stores", "dave");
        settings.put("stores.password", PASS);
        String[] keys = { "soap.tls.port", "files.port", "origin.port", "mail.smtp.port", "mail.pop3.port", "mail.imap.port", "sink.port" };
        String[] shipped = { "18443", "18081", "18444", "18465", "18995", "18993", "18025" };
        for (String key : keys) {
            settings.put(key, "0");
        }
        platform = new PlatformStub(settings);
        platform.start();
        for (int i = 0; i < keys.length; i++) {
            ports.put(shipped[i], String.valueOf(platform.getPort(keys[i])));
        }
        for (int port = 5016; port <= 5020; port++) {
            try (ServerSocket free = new ServerSocket(0)) {
                ports.put(String.valueOf(port), String.valueOf(free.getLocalPort()));
            }
        }
        ports.put("../target/platform-stub/", out.toString() + File.separator);
    }

    @AfterAll
    static void stopPlatform() throws IOException {
        platform.stop();
    }

    /** run/ copied, every stand-in port and path in it replaced; a data directory and lock directory of its own. */
    @BeforeEach
    void copyConfigFolder() throws IOException {
        run = Files.createDirectory(dir.resolve("run"));
        Pattern shipped = Pattern.compile(String.join("|", ports.keySet()).replace(".", "\\."));
        try (Stream<Path> files = Files.list(Paths.get("run"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                Matcher matcher = shipped.matcher(Files.readString(file, ISO_8859_1));
                StringBuilder text = new StringBuilder();
                while (matcher.find()) {
                    matcher.appendReplacement(text, Matcher.quoteReplacement(ports.get(matcher.group())));
                }
                Files.writeString(run.resolve(file.getFileName()), matcher.appendTail(text).toString(), ISO_8859_1);
            }
        }
        Files.createDirectories(dir.resolve("home/.HIN/HIN Client"));
        Files.createDirectories(dir.resolve("tmp"));
    }

    /** J4: clientapiport prints the port and exits 0 while another instance holds the lock; a plain second start exits. */
    @Test
    void printsTheClientApiPortWhileAnotherInstanceRuns() throws Exception {
        try (FileChannel lock = FileChannel.open(dir.resolve("tmp/hinclient.lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            lock.lock();
            assertEquals(0, run("root", "ch.hin.cs.client.HINClient", "clientapiport").waitFor());
            assertEquals(ports.get("5017"), stdout().trim());
            assertEquals(0, run("root", "ch.hin.cs.client.HINClientHeadless", "keystore=x", "passphrase=y").waitFor());
            assertTrue(stderr().contains("Another instance of this application is already running"));
        }
    }

    /**
     * The layers the start reads: admin and config are found through content.directory.path of the
     * base-dir file; the user's hinclient.properties overrides config, a key of the admin file is
     * locked against both.
     */
    @Test
    void readsTheConfigurationLayers() throws Exception {
        Files.createDirectory(run.resolve("conf"));
        Files.writeString(run.resolve("hinclient.basedir.properties"), "content.directory.path=conf\n");
        Files.move(run.resolve("hinclient.admin.properties"), run.resolve("conf/hinclient.admin.properties"));
        Files.move(run.resolve("hinclient.config.properties"), run.resolve("conf/hinclient.config.properties"));
        Files.writeString(dir.resolve("home/.HIN/HIN Client/hinclient.properties"), "hinclient.clientapi.port=3\n");
        assertEquals(0, run("root", "ch.hin.cs.client.HINClient", "clientapiport").waitFor());
        assertEquals("3", stdout().trim());

        Files.writeString(run.resolve("conf/hinclient.admin.properties"), "\nhinclient.clientapi.port=2\n", StandardOpenOption.APPEND);
        assertEquals(0, run("root", "ch.hin.cs.client.HINClient", "clientapiport").waitFor());
        assertEquals("2", stdout().trim());
    }

    /** J28: quitIfAutostartDisabled with autostart.active=false (the user's setting) exits with 2. */
    @Test
    void quitsWhenAutostartIsDisabled() throws Exception {
        Files.writeString(dir.resolve("home/.HIN/HIN Client/hinclient.properties"), "autostart.active=false\n");
        assertEquals(2, run("root", "ch.hin.cs.client.HINClientHeadless", "quitIfAutostartDisabled").waitFor());
    }

    /** J12: a user of the ports file (J5) gets its ports; a user missing from it gives the admin mail and exit 1. */
    @Test
    void takesTheTerminalServerPortsOfTheUser() throws Exception {
        String portsFile = dir.resolve("ports.properties").toString();
        TerminalServerPortsTool.main(new String[] { portsFile, "erika" });
        Properties assigned = new Properties();
        assigned.load(Files.newBufferedReader(Paths.get(portsFile)));

        assertEquals(0, run("erika", "ch.hin.cs.client.HINClient", "clientapiport", "terminalserver.portsfile=" + portsFile).waitFor());
        assertEquals(assigned.getProperty("erika.hinclient.clientapi.port"), stdout().trim());
        assertEquals(1, run("otto", "ch.hin.cs.client.HINClientHeadless", "terminalserver.portsfile=" + portsFile).waitFor());
        assertTrue(sink().contains("otto"));
    }

    /**
     * J2/J3 through launcher 006: the plain passphrase file is obfuscated; the next start uses it, and
     * a request through the proxy reaches the TLS origin with the key store's certificate. A wrong
     * passphrase stops the client with a mail to the administrator.
     */
    @Test
    void servesTheProxyWithTheKeyStoreOfTheCommandLine() throws Exception {
        Path passphrase = Files.writeString(dir.resolve("pass.txt"), PASS + "\n");
        String keystore = "keystore=" + out.resolve("dave.p12");
        Process first = run("root", "install4j.ch.hin.cs.client.HINClientService", keystore, "passphrase=" + passphrase);
        for (int i = 0; i < 100 && Files.readString(passphrase).startsWith(PASS); i++) {
            Thread.sleep(100);
        }
        first.destroy();
        assertTrue(first.waitFor(20, TimeUnit.SECONDS));
        assertFalse(Files.readString(passphrase).contains(PASS));

        Process next = run("root", "install4j.ch.hin.cs.client.HINClientService", keystore, "passphrase=" + passphrase);
        try {
            String answer = "";
            for (int i = 0; i < 100 && !answer.contains("CN=dave"); i++) {
                Thread.sleep(200);
                answer = viaProxy("http://localhost:" + ports.get("18444") + "/j2");
            }
            assertTrue(answer.contains("Client: CN=dave") && answer.contains("GET /j2 HTTP/1.1"), answer);
        } finally {
            next.destroy();
            next.waitFor(20, TimeUnit.SECONDS);
        }

        Path wrong = Files.writeString(dir.resolve("wrong.txt"), "Wrong-Pass-1\n");
        assertEquals(1, run("root", "ch.hin.cs.client.HINClientHeadless", keystore, "passphrase=" + wrong).waitFor());
        assertTrue(sink().contains("Subject: Client gestoppt"));
    }

    private Process run(String user, String main, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.name=" + user, "-Duser.home=" + dir.resolve("home"), "-Djava.io.tmpdir=" + dir.resolve("tmp"),
                "-Dlog4j.configuration=file:log4j.properties", "-cp", System.getProperty("java.class.path"), main));
        command.addAll(List.of(args));
        return new ProcessBuilder(command).directory(run.toFile()).redirectOutput(dir.resolve("out.txt").toFile())
                .redirectError(dir.resolve("err.txt").toFile()).start();
    }

    private String stdout() throws IOException {
        return Files.readString(dir.resolve("out.txt"));
    }

    private String stderr() throws IOException {
        return Files.readString(dir.resolve("err.txt"));
    }

    private static String sink() throws IOException {
        StringBuilder mails = new StringBuilder();
        try (Stream<Path> files = Files.list(out.resolve("sink"))) {
            for (Path mail : (Iterable<Path>) files::iterator) {
                mails.append(Files.readString(mail, ISO_8859_1));
            }
        }
        return mails.toString();
    }

    private static String viaProxy(String url) {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), Integer.parseInt(ports.get("5016")))) {
            socket.setSoTimeout(10000);
            socket.getOutputStream().write(("GET " + url + " HTTP/1.1\r\nHost: localhost\r\n\r\n").getBytes(ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
