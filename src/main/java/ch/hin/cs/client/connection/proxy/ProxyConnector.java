/*
 * Opens HttpURLConnections to the protocol, host, port and path configured for a target, going
 * through a proxy when the proxy settings are enabled. openHttpConnection reads the settings
 * through the inherited getters and builds the connection in createConnection. It then sets the
 * caching, interaction, redirect and method options and copies the stored headers onto the
 * connection. Headers are kept in a map on the connector instance and apply to every connection it
 * opens afterwards. Configuration, proxy and I/O failures are all rethrown as ConnectionException.
 */
package ch.hin.cs.client.connection.proxy;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.connection.AbstractUrlConnector;
import ch.hin.cs.client.connection.ConnectionException;
import ch.hin.cs.client.error.ClientException;
import ch.hin.cs.client.proxy.ProxyConfiguration;
import ch.hin.cs.client.proxy.ProxyConfigurationException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class ProxyConnector extends AbstractUrlConnector {

    private static final Logger logger = Logger.getLogger(ProxyConnector.class);

    private ProxyConfiguration proxyConfiguration;

    /**
     * Keyed by header name, so setting the same name again replaces the earlier value.
     */
    private Map<String, String> headers = new HashMap<String, String>();

    public ProxyConnector(Configuration configuration, ProxyConfiguration proxyConfiguration) {
        super(configuration);
        if (proxyConfiguration == null) {
            throw new IllegalArgumentException("The ProxyConfiguration must not be 'null'!");
        } else {
            this.proxyConfiguration = proxyConfiguration;
        }

    }

    @SneakyThrows
    public HttpURLConnection openHttpConnection(String target) {
        String theTarget = target;
        if (theTarget == null) {
            theTarget = "";
        }
        // Settings are read in the order protocol, host, port, path, so the first missing one
        // decides which ClientException is reported.
        try {
            final String protocol = getProtocol(theTarget);
            final String host = getHost(theTarget);
            final int port = getPort(theTarget);
            final String path = getPath(theTarget);
            if (logger.isDebugEnabled()) {
                // The port goes through Integer.toString so that MessageFormat does not group its
                // digits; 8443 logs as 8443, not 8,443.
                logger.debug(MessageFormat.format("Creating a connection to {0}://{1}:{2}{3}.", protocol, host, Integer.toString(port),
                        path));
            }
            final HttpURLConnection urlConnection = createConnection(protocol, host, port, path);
            // These options are set before anything connects, so the caller still decides when the
            // request is actually sent.
            urlConnection.setUseCaches(false);
            urlConnection.setAllowUserInteraction(false);
            // An unsupported configured method makes setRequestMethod throw ProtocolException, an
            // IOException, which becomes a ConnectionException below.
            urlConnection.setRequestMethod(getRequestMethod(theTarget));
            // Redirect responses are handed back to the caller instead of being followed
            // automatically.
            urlConnection.setInstanceFollowRedirects(false);
            applyHeaders(urlConnection);
            return urlConnection;
        } catch (IOException e) {
            throw new ConnectionException("Unable to create the connection to the server.", e);
        } catch (ClientException ex) {
            throw new ConnectionException("Missing configurations: Could not create the connection to the server.", ex);
        } catch (ProxyConfigurationException ex) {
            throw new ConnectionException("Could not create the connection to the server cause of invalid proxy settings.",
                    ex);
        }
    }

    @Override
    public void setHeader(String headerName, String headerValue) {
        // A null value is ignored rather than stored, so it neither adds a header nor clears an
        // existing one.
        if (headerValue != null) {
            this.headers.put(headerName, headerValue);
        }
    }

    private void applyHeaders(HttpURLConnection urlConnection) {
        for (String headerName : headers.keySet()) {
            // addRequestProperty adds to, rather than replaces, any property of the same name
            // already on the connection.
            urlConnection.addRequestProperty(headerName, headers.get(headerName));
        }
    }

    private HttpURLConnection createConnection(final String protocol, final String host, final int port, final String path)
            throws ProxyConfigurationException, IOException {
        final URL url = new URL(protocol, host, port, path);
        if (proxyConfiguration.isEnabled()) {
            // The proxy comes from ProxyConfiguration, and fetching it may raise
            // ProxyConfigurationException.
            return (HttpURLConnection) url.openConnection(proxyConfiguration.getProxy());
        } else {
            return (HttpURLConnection) url.openConnection();
        }
    }

    @Override
    public URLConnection openConnection(String target) {
        // semantically the same as openHttpConnection
        return openHttpConnection(target);
    }

}
