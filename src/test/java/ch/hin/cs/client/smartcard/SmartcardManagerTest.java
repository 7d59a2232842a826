package ch.hin.cs.client.smartcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import ch.hin.cs.client.application.platforms.UnixPlatform;
import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.auth.DefaultAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.ConnectionFactory;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.loader.ac2.HostMatcher;
import ch.hin.cs.client.core.loader.client.ClientMatcher;
import ch.hin.cs.client.core.loader.settings.SettingReader;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilter;
import ch.hin.cs.client.covercard.CoverCardInfo;
import ch.hin.cs.client.errorpage.ProxyErrorPages;
import ch.hin.cs.client.proxy.AuthenticatedProxyFactory;
import ch.hin.cs.client.proxy.HttpProxyHandlerImpl;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.proxy.ProxyRouter;
import ch.hin.cs.client.proxy.ProxySocketServer;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.ui.input.KeyboardInput;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.whitelist.WhiteListLoader;
import ch.hin.cs.stub.card.CardTerminalStub;
import ch.hin.cs.stub.platform.PlatformStub;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.security.Security;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SmartcardManagerTest {

    static final String CARD = "80756012345678901234";

    /** Puts the stand-in terminal in place of PC/SC, with the card's number (null: no card). */
    static void insertCard(String number) {
        Security.addProvider(new CardTerminalStub());
        System.setProperty("javax.smartcardio.TerminalFactory.DefaultType", "Stub");
        if (number == null) {
            System.clearProperty("stub.card.number");
        } else {
            System.setProperty("stub.card.number", number);
        }
    }

    /**
     * J27: the number of a card put into the terminal is read, pasted with a newline, looked up at
     * CoverCard through the local proxy, and observers get both; a card taken out and another put in
     * is read again, and an unknown card brings no CoverCard data.
     */
    @Test
    void readsCardAndFetchesCoverCard(@TempDir Path dir) throws Exception {
        Properties settings = new Properties();
        settings.putAll(Map.of("out.dir", dir.toString(), "files.port", "0",
                "covercard.file", "stubs/src/main/resources/platform-stub/covercard.properties"));
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        int proxyPort;
        try (ServerSocket free = new ServerSocket(0)) {
            proxyPort = free.getLocalPort();
        }
        Configuration configuration = new CommandLineConfiguration(new String[] { "hinclient.httpproxy.port=" + proxyPort,
                "covercard.url=http://127.0.0.1:" + platform.getPort("files.port") + "/covercard",
                "veka.iccsn.autopaste.active=true", "veka.iccsn.autopaste.addnewline=true" });
        ProxyConfigurationImpl upstream = new ProxyConfigurationImpl(configuration);
        HttpProxyHandlerImpl handler = new HttpProxyHandlerImpl(configuration, new AuthenticatedProxyFactory(upstream, () -> null),
                new ProxyErrorPages(configuration), new WhiteListLoader(dir.toFile(), configuration,
                        new ConnectionFactory(configuration, upstream, new DefaultAuthenticator(configuration))).getLastKnownWhiteList(),
                new UsageStatistics());
        ProxySocketServer proxy = new ProxySocketServer("HTTP", new ProxyRouter(handler, configuration, new NamedThreadPoolExecutor("handler", 4),
                new SsoCookieStore(), null, new ConnectionStateTracker(), null,
                new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry(),
                UserAgentFilter.NONE, SettingReader.DEFAULT, ClientMatcher.NONE, HostMatcher.NONE),
                new NamedThreadPoolExecutor("server", 4), configuration, "hinclient.httpproxy");
        proxy.start();
        BlockingQueue<Object> seen = new LinkedBlockingQueue<>();
        try {
            insertCard(CARD);
            SmartcardManager manager = new SmartcardManager(new UnixPlatform() {
                @Override
                public KeyboardInput createKeyboardInput() {
                    return new KeyboardInput() {
                        public void pasteText(String text, boolean sendEnter) {
                            seen.add("pasted " + text + (sendEnter ? " + Enter" : ""));
                        }

                        public void typeDigits(String text) {
                        }

                        public void copyText(String text) {
                        }
                    };
                }
            }, configuration);
            manager.addObserver(new CardObserver() {
                public void onIccsnChanged(String iccsn) {
                    seen.add(iccsn);
                }

                public void onCoverCardData(CoverCardInfo cardInfo, String iccsn) {
                    seen.add(iccsn + ": " + cardInfo.getFirstName() + " " + cardInfo.getLastName() + ", " + cardInfo.getAvsNumber());
                }
            });
            manager.start();
            assertEquals(CARD, seen.poll(10, TimeUnit.SECONDS));
            assertEquals("pasted " + CARD + " + Enter", seen.poll(10, TimeUnit.SECONDS));
            assertEquals(CARD + ": Anna Muster, 756.1234.5678.97", seen.poll(10, TimeUnit.SECONDS));

            insertCard(null);
            Thread.sleep(1500);
            insertCard("80756000000000000000");
            assertEquals("80756000000000000000", seen.poll(10, TimeUnit.SECONDS));
            assertEquals("pasted 80756000000000000000 + Enter", seen.poll(10, TimeUnit.SECONDS));
            assertNull(seen.poll(2, TimeUnit.SECONDS));
            assertNull(manager.getCoverCardData());
        } finally {
            proxy.stop();
            platform.stop();
        }
    }
}
