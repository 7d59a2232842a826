package ch.hin.cs.client.core.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.core.loader.ac2.HostMatcher;
import ch.hin.cs.client.core.loader.ac2.HostMatcherLoader;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilter;
import ch.hin.cs.client.core.loader.useragent.UserAgentLoader;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.stub.platform.PlatformStub;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResourceLoaderTest {

    /**
     * A list the server does not have (404) leaves the cached copy as it is and that copy is used;
     * without a cache the default (NONE) applies. User agents must match a line as a whole; with
     * useragents.forceProxy no list is used at all.
     */
    @Test
    void fallsBackToTheCacheAndFiltersUserAgents(@TempDir Path dir, @TempDir Path out) throws Exception {
        Properties settings = new Properties();
        settings.put("out.dir", out.toString());
        settings.put("files.port", "0");
        settings.put("files.dir", out.toString());
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try {
            String[] keys = { "protocol=http", "host=127.0.0.1", "port=" + platform.getPort("files.port"), "path=/missing.txt" };
            String[] args = new String[keys.length * 2];
            for (int i = 0; i < keys.length; i++) {
                args[i] = "useragents." + keys[i];
                args[keys.length + i] = "ac2only." + keys[i];
            }
            CommandLineConfiguration configuration = new CommandLineConfiguration(args);
            ConnectionFactory connections = new ConnectionFactory(configuration, new ProxyConfigurationImpl(configuration),
                    new DefaultAuthenticator(configuration));
            assertSame(HostMatcher.NONE, new HostMatcherLoader(dir.toFile(), connections).loadRemote());

            Files.write(dir.resolve("useragents.txt"), List.of("# browsers", "Mozilla/.*"));
            UserAgentFilter filter = new UserAgentLoader(dir.toFile(), configuration, connections).getRemoteFilter();
            assertTrue(filter.matches("Mozilla/5.0 (X11)"));
            assertFalse(filter.matches("curl/8 Mozilla/5.0"));
            assertEquals(List.of("# browsers", "Mozilla/.*"), Files.readAllLines(dir.resolve("useragents.txt")));

            configuration.setBoolean("useragents.forceProxy", true);
            assertSame(UserAgentFilter.NONE, new UserAgentLoader(dir.toFile(), configuration, connections).getRemoteFilter());
        } finally {
            platform.stop();
        }
    }
}
