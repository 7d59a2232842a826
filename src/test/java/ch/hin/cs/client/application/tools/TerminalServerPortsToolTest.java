package ch.hin.cs.client.application.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.config.impl.PropertiesConfiguration;
import ch.hin.cs.client.config.impl.TerminalServerConfiguration;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TerminalServerPortsToolTest {

    private static final String[] KEYS = { "httpproxy", "smtpproxy", "pop3proxy", "clientapi", "imapproxy" };

    @TempDir
    Path dir;

    /** J5 through the launcher: two users, one repeated (refused, file unchanged), recreate; the client reads the file. */
    @Test
    void launcherAddsUsersRefusesRepeatedUserAndRecreates() throws Exception {
        Path file = dir.resolve("ports.properties");
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        Logger.getRootLogger().addAppender(appender);
        try {
            launch(file.toString(), "Alice");
            launch(file.toString(), "bob");
            byte[] before = Files.readAllBytes(file);
            launch(file.toString(), "ALICE");
            assertArrayEquals(before, Files.readAllBytes(file));
            launch("-recreate", file.toString());
        } finally {
            Logger.getRootLogger().removeAppender(appender);
        }
        assertTrue(log.toString().contains("ERROR"), log.toString());
        assertFalse(log.toString().contains("!TerminalServerPortsTool."), log.toString());

        TreeSet<Integer> ports = new TreeSet<Integer>();
        for (String user : new String[] { "alice", "BOB" }) {
            TerminalServerConfiguration configuration = new TerminalServerConfiguration(
                new PropertiesConfiguration(file.toString()), user);
            configuration.load();
            for (String key : KEYS) {
                ports.add(configuration.getInt("hinclient." + key + ".port"));
            }
        }
        assertEquals(10, ports.size());
        assertTrue(ports.first() >= 5101 && ports.last() < 32767, ports.toString());
    }

    @Test
    void portsStartAt5101OrAboveHighestUsedAndSkipBusyPorts() throws Exception {
        Path low = write("low", "carol.hinclient.httpproxy.port=4000\nlimit=4000\n");
        TerminalServerPortsTool.main(new String[] { low.toString(), "dave" });
        assertTrue(port(low, "dave", "httpproxy") >= 5101);
        assertEquals("4000", PropertiesFile.loadProperties(low.toString()).get("limit"));
        assertEquals(4000, port(low, "carol", "httpproxy"));

        int busyPort = 20000;
        try (ServerSocket busy = bindFrom(busyPort)) {
            busyPort = busy.getLocalPort();
            Path high = write("high", "carol.hinclient.httpproxy.port=" + (busyPort - 1) + "\n");
            TerminalServerPortsTool.main(new String[] { high.toString(), "dave" });
            assertTrue(port(high, "dave", "httpproxy") > busyPort);
            int previous = 0;
            for (String key : KEYS) {
                assertTrue(port(high, "dave", key) > previous);
                previous = port(high, "dave", key);
            }
        }
    }

    @Test
    void fileWithDuplicatePortIsLeftUnchanged() throws Exception {
        Path file = write("dup", "a.hinclient.httpproxy.port=6000\nb.hinclient.smtpproxy.port=6000\n");
        TerminalServerPortsTool.main(new String[] { file.toString(), "c" });
        assertEquals("a.hinclient.httpproxy.port=6000\nb.hinclient.smtpproxy.port=6000\n", Files.readString(file));
    }

    @Test
    void recreateRenumbersFrom5101AndDropsOtherEntries() throws Exception {
        StringBuilder content = new StringBuilder("other=1\n");
        for (int i = 0; i < KEYS.length; i++) {
            content.append("anna.hinclient.").append(KEYS[i]).append(".port=").append(9000 + i).append('\n');
        }
        Path file = write("recreate", content.toString());
        TerminalServerPortsTool.main(new String[] { "-recreate", file.toString() });
        Map<String, String> map = PropertiesFile.loadProperties(file.toString());
        assertEquals(5, map.size(), map.toString());
        assertTrue(port(file, "anna", "httpproxy") >= 5101 && port(file, "anna", "imapproxy") < 9000, map.toString());
    }

    private static void launch(String... args) {
        install4j.ch.hin.cs.client.application.tools.TerminalServerPortsTool.main(args);
    }

    private Path write(String name, String content) throws IOException {
        return Files.writeString(dir.resolve(name + ".properties"), content);
    }

    private static int port(Path file, String user, String key) throws IOException {
        return Integer.parseInt(PropertiesFile.loadProperties(file.toString()).get(user + ".hinclient." + key + ".port"));
    }

    private static ServerSocket bindFrom(int port) throws IOException {
        for (;; port++) {
            try {
                return new ServerSocket(port, 1, InetAddress.getByName(null));
            } catch (IOException e) {
                // taken, try the next one
            }
        }
    }
}
