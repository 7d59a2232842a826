/*
 * Picks an SSL connector or a plain or proxied HTTP connector for each target, based on its
 * configured protocol, and passes headers to both. The constructor builds both connectors once
 * from the same configuration and proxy settings. Headers set earlier therefore apply to
 * connections that either connector opens later.
 */
package ch.hin.cs.client.connection;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.proxy.ProxyConnector;
import ch.hin.cs.client.connection.ssl.SslConnector;
import ch.hin.cs.client.error.ClientException;
import ch.hin.cs.client.proxy.ProxyConfiguration;
import ch.hin.cs.client.auth.DefaultAuthenticator;

import java.net.URLConnection;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringUtils;

public class ConnectionFactory implements ConnectionProvider {

    private final ProxyConnector proxyConnector;
    private final SslConnector sslConnector;

    private final Configuration configuration;

    public ConnectionFactory(Configuration configuration, ProxyConfiguration proxyConfiguration, DefaultAuthenticator authenticator) {
        this.configuration = configuration;
        sslConnector = new SslConnector(configuration, proxyConfiguration, authenticator);
        proxyConnector = new ProxyConnector(configuration, proxyConfiguration);
    }

    @Override
    public URLConnection openConnection(String target) {
        // A null target becomes the empty prefix only for the protocol lookup; the original value
        // is passed on, and the connectors make the same substitution themselves.
        String theTarget = target;
        if (theTarget == null) {
            theTarget = "";
        }
        // The comparison ignores case, so "HTTPS" also goes to the SSL connector; any other
        // non-empty protocol, such as "http", goes to the proxy connector.
        if ("https".equalsIgnoreCase(getProtocol(theTarget))) {
            return sslConnector.openSslConnection(target);
        } else {
            return proxyConnector.openHttpConnection(target);
        }
    }

    @Override
    public void setHeader(String headerName, String headerValue) {
        // Both connectors receive the header because the choice between them is made only later,
        // per call, in openConnection.
        proxyConnector.setHeader(headerName, headerValue);
        sslConnector.setHeader(headerName, headerValue);
    }

    @SneakyThrows
    String getProtocol(String appTarget) {
        final String protocol = configuration.getString(appTarget + "protocol");

        if (StringUtils.isEmpty(protocol)) {
            // @SneakyThrows lets this checked exception propagate through openConnection, which
            // declares no throws clause.
            throw new ConnectionException(
                    "Missing config for protocol",
                    new ClientException("The protocol for the URL connection is undefined!"));
        } else {
            return protocol;
        }
    }
}
