package ch.hin.cs.client.proxy;

import ch.hin.cs.client.auth.AuthenticationException;
import ch.hin.cs.client.auth.SslSocketFactoryProvider;
import ch.hin.cs.client.core.session.account.Account;
import ch.hin.cs.client.core.session.account.ServerException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.apache.log4j.Logger;

/**
 * Opens the connections to the secure servers: TLS with the key of the active identity, through
 * the upstream https proxy when one is configured.
 */
public class AuthenticatedProxyFactory implements Account {

    private static final Logger logger = Logger.getLogger(AuthenticatedProxyFactory.class);

    private final ProxyConfiguration proxyConfiguration;
    private final SslSocketFactoryProvider socketFactoryProvider;

    public AuthenticatedProxyFactory(ProxyConfiguration proxyConfiguration, SslSocketFactoryProvider socketFactoryProvider) {
        if (proxyConfiguration == null) {
            throw new IllegalArgumentException("The ProxyConfiguration must not be 'null'!");
        }
        if (socketFactoryProvider == null) {
            throw new IllegalArgumentException("The SslSocketFactoryProvider must not be 'null'!");
        }
        this.proxyConfiguration = proxyConfiguration;
        this.socketFactoryProvider = socketFactoryProvider;
    }

    public ProxyConfiguration getProxyConfiguration() {
        return proxyConfiguration;
    }

    /**
     * The key store is opened (and the user asked for the passphrase) before any connection is
     * made, so a failed authentication leaves no socket open.
     */
    @Override
    public Socket connect(String host, int port) throws ServerException, UnknownHostException {
        try {
            return socketFactoryProvider.getSslSocketFactory().createSocket(connectPlain(host, port), host, port, true);
        } catch (AuthenticationException e) {
            throw new ServerException("Authentication for " + host + ":" + port + " failed: " + e.getMessage(), e);
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException | ProxyConfigurationException e) {
            throw new ServerException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), e);
        }
    }

    /**
     * A plain socket to host and port, tunnelled through the upstream https proxy when it is enabled.
     */
    private Socket connectPlain(String host, int port) throws IOException, ProxyConfigurationException {
        if (!proxyConfiguration.isHttpsProxyEnabled()) {
            return new Socket(host, port);
        }
        logger.debug("Connecting to " + host + ":" + port + " through the upstream proxy.");
        Socket socket = new Socket(proxyConfiguration.getHttpsProxy());
        socket.connect(InetSocketAddress.createUnresolved(host, port));
        return socket;
    }
}
