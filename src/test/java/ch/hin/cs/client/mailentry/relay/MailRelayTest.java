package ch.hin.cs.client.mailentry.relay;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.KeyStoreAuthenticator;
import ch.hin.cs.client.config.CommandLineConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.core.session.AccessCheck;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseExpiryPolicy;
import ch.hin.cs.client.passphrase.PassphraseStrengthChecker;
import ch.hin.cs.client.proxy.AuthenticatedProxyFactory;
import ch.hin.cs.client.proxy.ProxyConfigurationImpl;
import ch.hin.cs.client.proxy.ProxySocketServer;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.SecureAccessChecker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.stub.platform.PlatformStub;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MailRelayTest {

    @TempDir
    Path dir;

    private final Map<String, Integer> ports = new java.util.HashMap<>();

    /**
     * J9: the SMTP, POP3 and IMAP relays, joined as the starter joins them, carry a mail client's
     * dialogue to the TLS peers (which demand a certificate of their CA: the identity's). With the
     * identity locked and with no identity, each protocol gets its rejection answer.
     */
    @Test
    void relaysMailDialogues() throws Exception {
        Properties settings = new Properties();
        settings.putAll(Map.of("out.dir", dir.toString(), "mail.smtp.port", "0", "mail.pop3.port", "0",
                "mail.imap.port", "0", "stores", "anna", "stores.password", "Secret1Pass"));
        PlatformStub platform = new PlatformStub(settings);
        platform.start();
        try {
            AtomicBoolean locked = new AtomicBoolean(true);
            IdentityRegistry registry = startRelays(platform, locked);

            Dialogue smtp = new Dialogue("smtp");
            assertTrue(smtp.line().startsWith("554 Authentication for 127.0.0.1:"));
            assertEquals("503 Bad sequence of commands", smtp.say("EHLO me"));
            assertEquals("221 OK", smtp.say("quit "));
            assertEquals("-ERR", new Dialogue("pop3").line().substring(0, 4));
            assertEquals("* BYE HIN Backend Error, please try again later", new Dialogue("imap").line());

            locked.set(false);
            smtp = new Dialogue("smtp");
            assertTrue(smtp.line().startsWith("220 "));
            smtp.say("EHLO me");
            smtp.say("MAIL FROM:<me@example.org>");
            assertEquals("250 OK", smtp.say("RCPT TO:<you@example.org>"));
            assertTrue(smtp.say("DATA").startsWith("354"));
            assertTrue(smtp.say("Subject: relayed\r\n\r\nHello\r\n.").startsWith("250 OK queued"));
            assertEquals("221 Bye", smtp.say("QUIT"));
            Dialogue pop3 = new Dialogue("pop3");
            assertTrue(pop3.line().startsWith("+OK"));
            assertEquals("+OK 1 messages", pop3.say("LIST"));
            Dialogue imap = new Dialogue("imap");
            assertTrue(imap.line().startsWith("* OK"));
            assertEquals("* 1 EXISTS", imap.say("a1 SELECT INBOX"));

            registry.removeIdentityByLoginName("anna");
            assertTrue(new Dialogue("smtp").line().startsWith("554 "));
            assertTrue(new Dialogue("pop3").line().startsWith("-ERR "));
            assertTrue(new Dialogue("imap").line().startsWith("* BYE "));
        } finally {
            platform.stop();
        }
    }

    private IdentityRegistry startRelays(PlatformStub platform, AtomicBoolean locked) throws Exception {
        StringBuilder keys = new StringBuilder();
        for (String protocol : new String[] { "smtp", "pop3", "imap" }) {
            try (ServerSocket free = new ServerSocket(0)) {
                ports.put(protocol, free.getLocalPort());
            }
            keys.append("hinclient.").append(protocol).append("proxy.port=").append(ports.get(protocol))
                    .append(" mailentry.").append(protocol).append(".host=127.0.0.1 mailentry.").append(protocol)
                    .append(".port=").append(platform.getPort("mail." + protocol + ".port")).append(' ');
        }
        keys.append("truststore.path=").append(dir.resolve("truststore.jks")).append(" truststore.password=changeit");
        Configuration configuration = new CommandLineConfiguration(keys.toString().split(" "));
        IdentityRegistry registry = new IdentityFileRegistry(dir.resolve("identities.xml").toString(), new IdentityStore()).getRegistry();
        Identity anna = new Identity("anna");
        anna.setKeyStorePath(dir.resolve("anna.p12").toString());
        registry.addIdentity(anna);
        registry.setActiveIdentity("anna");
        Credentials cancelled = new Credentials();
        cancelled.setCancelled(true);
        KeyStoreAuthenticator authenticator = new KeyStoreAuthenticator(configuration,
                state -> locked.get() ? cancelled : new Credentials("anna", "Secret1Pass".toCharArray()), registry,
                new PassphraseExpiryPolicy(new PassphraseStrengthChecker(10), dir.resolve(".password-policy-data").toFile()));
        AuthenticatedProxyFactory account = new AuthenticatedProxyFactory(new ProxyConfigurationImpl(configuration), authenticator);
        AccessCheck accessCheck = new SecureAccessChecker(registry, new StatusProvider(authenticator, registry, new ConnectionStateTracker()));
        UsageStatistics usage = new UsageStatistics();

        start("smtp", MailEntryConnectionFactory.createSmtpConnection(configuration, account, usage), accessCheck,
                new RejectingResponder(), configuration);
        start("pop3", MailEntryConnectionFactory.createPop3Connection(configuration, account, usage), accessCheck,
                new ErrResponder(), configuration);
        start("imap", MailEntryConnectionFactory.createImapConnection(configuration, account, usage), accessCheck,
                new ByeErrorResponder(), configuration);
        return registry;
    }

    private void start(String protocol, ConnectionProvider provider, AccessCheck accessCheck, ErrorResponder responder,
            Configuration configuration) throws Exception {
        MailSessionFactory sessions = new MailSessionFactory(provider, new NamedThreadPoolExecutor(protocol + "-handler", 8),
                accessCheck, responder);
        new ProxySocketServer(protocol, sessions, new NamedThreadPoolExecutor(protocol + "-server", 4), configuration,
                "hinclient." + protocol + "proxy").start();
    }

    /** A mail client's connection to a relay port: one line sent, one line of answer read. */
    private class Dialogue {

        private final BufferedReader in;
        private final OutputStream out;

        Dialogue(String protocol) throws Exception {
            Socket socket = new Socket(InetAddress.getLoopbackAddress(), ports.get(protocol));
            socket.setSoTimeout(10000);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), ISO_8859_1));
            out = socket.getOutputStream();
        }

        String line() throws Exception {
            return in.readLine();
        }

        String say(String command) throws Exception {
            out.write((command + "\r\n").getBytes(ISO_8859_1));
            out.flush();
            return line();
        }
    }
}
