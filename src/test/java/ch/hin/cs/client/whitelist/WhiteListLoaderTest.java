package ch.hin.cs.client.whitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.auth.DefaultAuthenticator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WhiteListLoaderTest {

    /**
     * The list last stored, as the proxy starts with it: "*.x" matches every host ending in ".x"
     * (not "x" itself), "!" excludes, other entries match exactly. Without a stored list nothing
     * matches.
     */
    @Test
    void matchesTheStoredList(@TempDir Path dir) throws Exception {
        CommandLineConfiguration configuration = new CommandLineConfiguration(new String[] { "whitelist.cache.path=wl.txt" });
        WhiteListLoader loader = new WhiteListLoader(dir.toFile(), configuration, new ConnectionFactory(configuration,
                new ProxyConfigurationImpl(configuration), new DefaultAuthenticator(configuration)));
        assertEquals("", matching(loader.getLastKnownWhiteList()));

        Files.write(dir.resolve("wl.txt"), List.of("*.portal.test", "!www.portal.test", "!*.old.portal.test", "mail.test"));
        assertEquals("a.portal.test b.a.portal.test mail.test", matching(loader.getLastKnownWhiteList()));
    }

    private static String matching(HostFilter filter) {
        return Stream.of("a.portal.test", "b.a.portal.test", "portal.test", "www.portal.test", "x.old.portal.test",
                "mail.test", "a.mail.test", "other.test").filter(host -> filter.matches(() -> host)).collect(Collectors.joining(" "));
    }
}
