// Stands in for the remote platform (not part of the client): one program that starts the SOAP services,
// the file server, the TLS origin, the mail entry peers and the SMTP sink on loopback ports.
package ch.hin.cs.stub.platform;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.xml.ws.Endpoint;

import org.apache.log4j.Logger;

/**
 * Settings (a properties file, then key=value arguments; see platform-stub.properties): host,
 * out.dir, truststore.password, server.names, certificate.days, certificate.ou, the ports soap.port,
 * soap.tls.port, files.port, origin.port, mail.smtp.port, mail.pop3.port, mail.imap.port, sink.port
 * (a part whose port is absent does not start; 0 takes a free port), files.dir, covercard.file,
 * mail.dir, sink.dir, accounts and account.&lt;login&gt;.*, stores and stores.password.
 */
public class PlatformStub {

    private static final Logger logger = Logger.getLogger(PlatformStub.class);

    private interface Handler {
        void handle(Socket socket) throws IOException;
    }

    private final Properties settings;
    private final Map<String, Integer> ports = new HashMap<>();
    private final List<Closeable> running = new ArrayList<>();
    private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "platform-stub");
        thread.setDaemon(true);
        return thread;
    });
    private InetAddress host;
    private StubCa ca;
    private PlatformState state;

    public PlatformStub(Properties settings) {
        this.settings = settings;
    }

    /**
     * Arguments: a properties file (default: platform-stub.properties on the class path), then key=value.
     */
    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        boolean file = args.length > 0 && !args[0].contains("=");
        try (InputStream in = file ? new FileInputStream(args[0]) : PlatformStub.class.getResourceAsStream("/platform-stub.properties")) {
            settings.load(in);
        }
        for (int i = file ? 1 : 0; i < args.length; i++) {
            settings.setProperty(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        }
        new PlatformStub(settings).start();
        Thread.currentThread().join();
    }

    public void start() throws Exception {
        File outDir = new File(settings.getProperty("out.dir", "target/platform-stub"));
        char[] password = settings.getProperty("truststore.password", "changeit").toCharArray();
        ca = new StubCa(outDir, password, settings.getProperty("server.names", "localhost,127.0.0.1").split(","));
        state = new PlatformState(settings, ca);
        host = InetAddress.getByName(settings.getProperty("host", "127.0.0.1"));
        System.out.println("CA certificate " + new File(outDir, "ca.pem") + ", trust store " + new File(outDir, "truststore.jks"));
        writeStores(outDir);

        if (settings.containsKey("soap.port")) {
            publish(HttpServer.create(new InetSocketAddress(host, port("soap.port")), 0), "soap.port", "http");
        }
        if (settings.containsKey("soap.tls.port")) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(host, port("soap.tls.port")), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ca.getServerContext()) {
                @Override
                public void configure(HttpsParameters parameters) {
                    SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                    ssl.setWantClientAuth(true);
                    parameters.setSSLParameters(ssl);
                }
            });
            publish(server, "soap.tls.port", "https");
        }
        if (settings.containsKey("files.port")) {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port("files.port")), 0);
            String folder = settings.getProperty("files.dir", ".");
            server.createContext("/", new FileServer(Paths.get(folder), settings.getProperty("covercard.file")));
            started(server, "files.port", "http", "/ (files of " + folder + "), /covercard");
        }
        TlsOrigin origin = new TlsOrigin();
        listen("origin.port", true, origin::handle, "TLS origin");
        File mail = new File(settings.getProperty("mail.dir", new File(outDir, "mail").getPath()));
        listen("mail.smtp.port", true, socket -> MailPeers.smtp(socket, mail), "SMTP mail entry");
        listen("mail.pop3.port", true, socket -> MailPeers.pop3(socket, mail), "POP3 mail entry");
        listen("mail.imap.port", true, socket -> MailPeers.imap(socket, mail), "IMAP mail entry");
        File sink = new File(settings.getProperty("sink.dir", new File(outDir, "sink").getPath()));
        listen("sink.port", false, socket -> MailPeers.smtp(socket, sink), "SMTP sink");
    }

    /**
     * The port a part listens on (after start), by its settings key.
     */
    public int getPort(String key) {
        return ports.get(key);
    }

    public void stop() throws IOException {
        for (Closeable part : running) {
            part.close();
        }
        threads.shutdownNow();
    }

    private int port(String key) {
        return Integer.parseInt(settings.getProperty(key).trim());
    }

    /**
     * Issues an active certificate for each login in "stores" and writes it with its key to
     * out.dir/&lt;login&gt;.p12 (alias default, password stores.password).
     */
    private void writeStores(File outDir) throws Exception {
        char[] password = settings.getProperty("stores.password", "changeit").toCharArray();
        for (String login : settings.getProperty("stores", "").split("\\s*,\\s*")) {
            if (login.isEmpty()) {
                continue;
            }
            KeyPair pair = ca.newKeyPair();
            PlatformState.Issued entry = state.issue(login, StubCa.keyInfo(pair.getPublic()));
            state.activate(entry);
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setKeyEntry("default", pair.getPrivate(), password, new Certificate[] {entry.certificate, ca.getCertificate()});
            File file = new File(outDir, login + ".p12");
            try (OutputStream out = new FileOutputStream(file)) {
                store.store(out, password);
            }
            System.out.println("Key store of " + login + ": " + file + " (serial " + entry.certificate.getSerialNumber().toString(16) + ")");
        }
    }

    private void publish(HttpServer server, String key, String scheme) {
        Endpoint.create(new IdentityServiceStub(state)).publish(server.createContext("/public/identity"));
        Endpoint.create(new CertificateServiceStub(state)).publish(server.createContext("/public/certificate"));
        Endpoint.create(new RestrictedCertificateServiceStub(state)).publish(server.createContext("/restricted/certificate"));
        started(server, key, scheme, "/public/identity, /public/certificate, /restricted/certificate");
    }

    private void started(HttpServer server, String key, String scheme, String paths) {
        server.setExecutor(threads);
        server.start();
        running.add(() -> server.stop(0));
        report(key, scheme, server.getAddress().getPort(), paths);
    }

    private void listen(String key, boolean tls, Handler handler, String name) throws IOException {
        if (!settings.containsKey(key)) {
            return;
        }
        ServerSocket server = tls ? ca.getServerContext().getServerSocketFactory().createServerSocket(port(key), 50, host)
                : new ServerSocket(port(key), 50, host);
        if (tls) {
            ((SSLServerSocket) server).setNeedClientAuth(true);
        }
        running.add(server);
        threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    threads.execute(() -> {
                        try (Socket connection = socket) {
                            handler.handle(connection);
                        } catch (IOException e) {
                            logger.info(name + ": " + e);
                        }
                    });
                } catch (IOException e) {
                    logger.debug(name + " stopped: " + e);
                }
            }
        });
        report(key, tls ? "tls" : "tcp", server.getLocalPort(), name);
    }

    private void report(String key, String scheme, int port, String what) {
        ports.put(key, port);
        System.out.println(key + ": " + scheme + "://" + host.getHostAddress() + ":" + port + " " + what);
    }
}
