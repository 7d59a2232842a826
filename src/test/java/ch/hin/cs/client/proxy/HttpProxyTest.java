package ch.hin.cs.client.proxy;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.loader.ac2.HostMatcherLoader;
import ch.hin.cs.client.core.loader.client.ClientMatcherLoader;
import ch.hin.cs.client.core.loader.settings.SettingsLoader;
import ch.hin.cs.client.core.loader.useragent.UserAgentLoader;
import ch.hin.cs.client.errorpage.ErrorPageFactory;
import ch.hin.cs.client.errorpage.ProxyErrorPages;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.SecureAccessChecker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.whitelist.WhiteListLoader;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpProxyTest {

    @TempDir
    Path dir;

    private int proxyPort;
    private IdentityRegistry registry;

    /**
     * J8: the proxy assembled as the starter assembles it. A browser is sent to https with the ac2
     * cookie; a "client" request to a white-listed host reaches the TLS origin with the identity's
     * certificate and brings the SSO cookie back the second time; other hosts are reached plainly;
     * a malformed request, an unknown host and a locked identity get error pages.
     */
    @Test
    void routesBrowserRequests() throws Exception {
        Properties settings = new Properties();
        settings.putAll(Map.of("out.dir", dir.toString(), "origin.port", "0", "stores", "anna",
                "stores.password", "Secret1Pass"));
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try (ServerSocket plain = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Credentials cancelled = new Credentials();
            cancelled.setCancelled(true);
            Identity anna = startProxy(new ArrayDeque<>(List.of(cancelled, new Credentials("anna", "Secret1Pass".toCharArray()))));
            String origin = "http://localhost:" + platform.getPort("origin.port");
            String client = "Cookie: HINAuthType=client\r\n";

            String locked = send(origin + "/a", client);
            assertTrue(locked.startsWith("HTTP/1.0 403 Forbidden") && locked.contains("Authentication has been cancelled"));
            assertTrue(send(origin + "/a?x=1", "User-Agent: Mozilla/5.0\r\n").startsWith("HTTP/1.1 302 Moved Temporarily\r\nLocation: https://localhost:"
                    + platform.getPort("origin.port") + "/a?x=1\r\nSet-Cookie: HINAuthType=ac2; Max-Age="));

            String first = send(origin + "/a", client);
            assertTrue(first.startsWith("HTTP/1.1 200 OK") && first.contains("Set-Cookie: OriginSession=") && !first.contains("ObSSOCookie"));
            assertTrue(first.contains("CN=anna") && first.contains("SSO: issued") && first.contains("GET /a HTTP/1.1\r\n"), first);
            assertTrue(send(origin + "/b", client).contains("SSO: accepted\r\n\r\nGET /b HTTP/1.1\r\n"));

            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try (Socket socket = plain.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
                    String line = in.readLine();
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\nplain".getBytes(ISO_8859_1));
                    return line;
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            assertTrue(send("http://127.0.0.1:" + plain.getLocalPort() + "/p", "").endsWith("\r\n\r\nplain"));
            assertEquals("GET /p HTTP/1.1", received.get());

            assertTrue(send("/p", "").startsWith("HTTP/1.0 400 Bad Request"));
            assertTrue(send("http://no-such-host.invalid/", "").startsWith("HTTP/1.0 404 Not Found"));
            anna.setAccountKind(AccountKind.REVOKED);
            registry.updateIdentity(anna);
            String denied = send(origin + "/a", client);
            assertTrue(denied.startsWith("HTTP/1.0 403 Forbidden") && denied.contains("keine verwendbare Identit"));
        } finally {
            platform.stop();
        }
    }

    private Identity startProxy(Deque<Credentials> typed) throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        Files.write(dir.resolve("whitelist.txt"), List.of("localhost"));
        Files.write(dir.resolve("useragents.txt"), List.of("Mozilla/.*"));
        Configuration configuration = new CommandLineConfiguration(new String[] { "hinclient.httpproxy.port=" + proxyPort,
                "truststore.path=" + dir.resolve("truststore.jks"), "truststore.password=changeit", "whitelist.cache.path=whitelist.txt" });
        File installDir = dir.toFile();
        registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Identity anna = new Identity("anna");
        anna.setKeyStorePath(dir.resolve("anna.p12").toString());
        registry.addIdentity(anna);
        registry.setActiveIdentity("anna");
        KeyStoreAuthenticator authenticator = new KeyStoreAuthenticator(configuration, state -> typed.pop(), registry,
                new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".password-policy-data").toFile()));
        ProxyConfiguration proxyConfiguration = new ProxyConfigurationImpl(configuration);
        ConnectionProvider connections = new ConnectionFactory(configuration, proxyConfiguration, new DefaultAuthenticator(configuration));
        ConnectionStateTracker tracker = new ConnectionStateTracker();

        HttpProxyHandler handler = new HttpProxyHandlerImpl(configuration, new AuthenticatedProxyFactory(proxyConfiguration, authenticator),
                new ProxyErrorPages(configuration), new WhiteListLoader(installDir, configuration, connections).getLastKnownWhiteList(),
                new UsageStatistics());
        ProxyRouter router = new ProxyRouter(handler, configuration, new NamedThreadPoolExecutor("handler", 4), new SsoCookieStore(),
                new SecureAccessChecker(registry, new StatusProvider(authenticator, registry, tracker)), tracker,
                new ErrorPageFactory(authenticator, configuration, registry), registry,
                new UserAgentLoader(installDir, configuration, connections).getLocalFilter(),
                new SettingsLoader(connections, installDir).loadCached(), new ClientMatcherLoader(installDir, connections).loadCached(),
                new HostMatcherLoader(installDir, connections).loadCached());
        new ProxySocketServer("HTTP Proxy Socket Server", router, new NamedThreadPoolExecutor("server", 4), configuration,
                "hinclient.httpproxy").start();
        return anna;
    }

    /** A browser's request for the URL through the proxy, and the whole answer. */
    private String send(String url, String headers) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxyPort)) {
            socket.getOutputStream().write(("GET " + url + " HTTP/1.1\r\n" + headers + "\r\n").getBytes(ISO_8859_1));
            return new String(socket.getInputStream().readAllBytes(), ISO_8859_1);
        }
    }
}
