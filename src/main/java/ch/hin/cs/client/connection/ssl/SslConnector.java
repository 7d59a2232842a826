/*
 * Makes the proxy connector produce HTTPS connections that use an SSLSocketFactory from the
 * injected provider. All three open methods end in openSslConnection. That method lets the parent
 * build and configure the connection, then sets the socket factory on it.
 */
package ch.hin.cs.client.connection.ssl;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.connection.proxy.ProxyConnector;
import ch.hin.cs.client.proxy.ProxyConfiguration;
import ch.hin.cs.client.auth.AuthenticationException;
import ch.hin.cs.client.auth.SslSocketFactoryProvider;

import java.net.HttpURLConnection;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import lombok.SneakyThrows;

public class SslConnector extends ProxyConnector {
    private SslSocketFactoryProvider sslSocketFactoryProvider;

    public SslConnector(Configuration configuration, ProxyConfiguration proxyConfiguration,
            SslSocketFactoryProvider sslSocketFactoryProvider) {
        super(configuration, proxyConfiguration);
        if (sslSocketFactoryProvider == null) {
            throw new IllegalArgumentException("The SSLSocketFactoryProvider must not be 'null'!");
        } else {
            this.sslSocketFactoryProvider = sslSocketFactoryProvider;
        }
    }

    @SneakyThrows
    public HttpsURLConnection openSslConnection(String target) {
        try {
            // The factory is fetched first, so an AuthenticationException stops the call before
            // any connection is created and is rethrown as ConnectionException.
            final SSLSocketFactory sslSocketFactory = sslSocketFactoryProvider.getSslSocketFactory();
            // The explicit super call is required, because the overridden openHttpConnection would
            // call back into this method endlessly. The cast relies on the target's configured
            // protocol being https, which ConnectionFactory checks before routing here.
            final HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.openHttpConnection(target);
            httpsURLConnection.setSSLSocketFactory(sslSocketFactory);
            return httpsURLConnection;
        } catch (AuthenticationException e) {
            throw new ConnectionException("Unable to create the SSLSocketFactory to secure the server connection.", e);
        }
    }

    @Override
    public HttpURLConnection openHttpConnection(String target) {
        return openSslConnection(target);
    }

    @Override
    public URLConnection openConnection(String target) {
        // semantically the same as openSslConnection
        return openSslConnection(target);
    }
}
