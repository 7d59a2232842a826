package ch.hin.cs.client.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.DelegatingAuthenticationManager;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.connection.proxy.ProxyConnector;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.loader.ac2.HostMatcherLoader;
import ch.hin.cs.client.core.loader.client.ClientMatcherLoader;
import ch.hin.cs.client.core.loader.settings.SettingsLoader;
import ch.hin.cs.client.core.loader.useragent.UserAgentLoader;
import ch.hin.cs.client.errorpage.ErrorPageFactory;
import ch.hin.cs.client.errorpage.ProxyErrorPages;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.proxy.AuthenticatedProxyFactory;
import ch.hin.cs.client.proxy.HttpProxyHandlerImpl;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.proxy.ProxyRouter;
import ch.hin.cs.client.proxy.ProxySocketServer;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.SecureAccessChecker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.whitelist.WhiteListLoader;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServicesCheckTest {

    private static final String[] LISTS = { "whitelist", "useragents", "ac2settings", "clientonly", "ac2only" };

    private int proxyPort;

    /**
     * J11: the five lists come from the file server, are cached in the install dir and pushed by
     * ServicesCheck into the running proxy (white list into the handler, the others into the
     * router); with the server down the cached lists are pushed.
     */
    @Test
    void pushesDownloadedListsIntoTheRunningProxy(@TempDir Path install, @TempDir Path files) throws Exception {
        Files.write(files.resolve("whitelist.txt"), List.of("*.secure.test", "!www.secure.test"));
        Files.write(files.resolve("useragents.txt"), List.of("# browsers", "Mozilla/.*"));
        Files.write(files.resolve("ac2settings.txt"), List.of("proxifyOnHINProxies=false"));
        Files.write(files.resolve("clientonly.txt"), List.of("127.0.0.3"));
        Files.write(files.resolve("ac2only.txt"), List.of("*.ac2.test"));
        Properties settings = new Properties();
        settings.put("out.dir", install.resolve("platform").toString());
        settings.put("files.port", "0");
        settings.put("files.dir", files.toString());
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        List<String> args = new ArrayList<>(List.of("whitelist.cache.path=whitelist.txt", "hinclient.httpproxy.port=" + proxyPort));
        for (String list : LISTS) {
            args.addAll(List.of(list + ".protocol=http", list + ".host=127.0.0.1", list + ".port=" + platform.getPort("files.port"),
                    list + ".path=/" + list + ".txt"));
        }
        CommandLineConfiguration configuration = new CommandLineConfiguration(args.toArray(new String[0]));

        // As BaseApplicationStarter.registerHttpProxy joins them; the router starts from the (empty) cache.
        ProxyConfigurationImpl proxyConfiguration = new ProxyConfigurationImpl(configuration);
        ConnectionFactory connections = new ConnectionFactory(configuration, proxyConfiguration, new DefaultAuthenticator(configuration));
        WhiteListLoader whiteList = new WhiteListLoader(install.toFile(), configuration, connections);
        UserAgentLoader userAgents = new UserAgentLoader(install.toFile(), configuration, connections);
        SettingsLoader ac2Settings = new SettingsLoader(connections, install.toFile());
        ClientMatcherLoader clientOnly = new ClientMatcherLoader(install.toFile(), connections);
        HostMatcherLoader ac2Only = new HostMatcherLoader(install.toFile(), connections);
        IdentityRegistry registry = new IdentityFileRegistry(install.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        DelegatingAuthenticationManager authenticator = new DelegatingAuthenticationManager();
        KeyStoreAuthenticator keyStoreAuthenticator = new KeyStoreAuthenticator(configuration, state -> null, registry, authenticator, null);
        HttpProxyHandlerImpl handler = new HttpProxyHandlerImpl(configuration,
                new AuthenticatedProxyFactory(proxyConfiguration, keyStoreAuthenticator), new ProxyErrorPages(configuration),
                whiteList.getLastKnownWhiteList(), new UsageStatistics());
        ConnectionStateTracker tracker = new ConnectionStateTracker();
        ExecutorService pool = Executors.newCachedThreadPool();
        ProxyRouter router = new ProxyRouter(handler, configuration, pool, new SsoCookieStore(),
                new SecureAccessChecker(registry, new StatusProvider(authenticator, registry, tracker)), tracker,
                new ErrorPageFactory(authenticator, configuration, registry), registry, userAgents.getLocalFilter(),
                ac2Settings.loadCached(), clientOnly.loadCached(), ac2Only.loadCached());
        ProxySocketServer server = new ProxySocketServer("HTTP Proxy Socket Server", router, pool, configuration, "hinclient.httpproxy");
        ServicesCheck check = new ServicesCheck(authenticator, new ProxyConnector(configuration, proxyConfiguration), handler,
                whiteList, userAgents, router::resolve, ac2Settings, router::resolve, clientOnly, router::resolve, ac2Only, router::resolve);
        server.start();
        try {
            assertEquals("HTTP/1.0 504 Gateway Timeout", answer("127.0.0.2:1", "Mozilla/5.0"));
            assertFalse(handler.isSecure(() -> "a.secure.test"));

            check.run();
            for (String list : LISTS) {
                assertEquals(Files.readAllLines(files.resolve(list + ".txt")), Files.readAllLines(install.resolve(list + ".txt")), list);
            }
            assertTrue(handler.isSecure(() -> "a.secure.test"));
            assertFalse(handler.isSecure(() -> "www.secure.test"));
            assertEquals("HTTP/1.1 302 Moved Temporarily", answer("127.0.0.2:1", "Mozilla/5.0"));
            assertEquals("HTTP/1.0 504 Gateway Timeout", answer("127.0.0.3:1", "Mozilla/5.0"));
            assertEquals("HTTP/1.1 302 Moved Temporarily", answer("x.ac2.test", "curl/8"));

            Files.write(files.resolve("ac2settings.txt"), List.of("proxifyOnHINProxies=true"));
            check.run();
            assertEquals("HTTP/1.0 504 Gateway Timeout", answer("127.0.0.2:1", "Mozilla/5.0"));

            platform.stop();
            check.run();
            assertTrue(handler.isSecure(() -> "a.secure.test"));
            assertEquals("HTTP/1.0 504 Gateway Timeout", answer("127.0.0.2:1", "Mozilla/5.0"));
            assertEquals("HTTP/1.1 302 Moved Temporarily", answer("x.ac2.test", "curl/8"));
        } finally {
            server.stop();
            pool.shutdownNow();
            platform.stop();
        }
    }

    /** The status line the proxy answers to "GET http://host/" from the given browser. */
    private String answer(String host, String userAgent) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", proxyPort)) {
            socket.getOutputStream().write(("GET http://" + host + "/ HTTP/1.1\r\nHost: " + host + "\r\nUser-Agent: " + userAgent
                    + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            return new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1)).readLine();
        }
    }
}
