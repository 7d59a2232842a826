/*
 * Routes URIs whose string form begins with one of the configured base URLs through the HTTPS
 * proxy from the ProxyConfiguration while that proxy is enabled. Every other URI, and any case
 * where the proxy lookup throws, falls back to the wrapped selector. Connection failures are
 * always passed on to that selector.
 */
package ch.hin.cs.client.proxy;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Implementation of the ProxySelector, using the HTTPS proxy of the ProxyConfiguration for URIs that start with
 * one of the base URLs. All other requests go to the delegate ProxySelector.
 *
 */
public class HttpsProxySelector extends ProxySelector {

    private static final Logger logger = Logger.getLogger(HttpsProxySelector.class);

    private ProxySelector delegate;
    private ProxyConfiguration proxyConfiguration;
    private Collection<String> baseUrls;

    /**
     * All three arguments are required; the collection is stored by reference, so later changes to
     * it affect matching.
     */
    HttpsProxySelector(Collection<String> baseUrls, ProxySelector proxySelector, ProxyConfiguration proxyConfiguration) {
        if (baseUrls == null) {
            throw new IllegalArgumentException("The base URLs must not be ' null'!");
        } else if (proxySelector == null) {
            throw new IllegalArgumentException("The default ProxySelector must not be ' null'!");
        } else if (proxyConfiguration == null) {
            throw new IllegalArgumentException("The ProxyConfiguration must not be ' null'!");
        }
        
        this.delegate = proxySelector;
        this.proxyConfiguration = proxyConfiguration;
        this.baseUrls = baseUrls;
    }

    /**
     * @see java.net.ProxySelector#connectFailed(java.net.URI, java.net.SocketAddress, java.io.IOException)
     */
    @Override
    public void connectFailed(URI uri, SocketAddress socketAddress, IOException ioException) {
        delegate.connectFailed(uri, socketAddress, ioException);
    }

    /**
     * @see java.net.ProxySelector#select(java.net.URI)
     */
    @Override
    public List<Proxy> select(URI uri) {
        // Enablement is checked on every select, so the configuration's current state applies
        // without rebuilding the selector.
        if (proxyConfiguration.isHttpsProxyEnabled() && matchesBaseUrl(uri.toString())) {
            try {
                return Collections.singletonList(proxyConfiguration.getHttpsProxy());
            } catch (ProxyConfigurationException ex) {
                // On failure the error is logged and control falls through to the delegate instead
                // of returning no proxy.
                logger.error("An error occurred when trying to get the HTTPS proxy from the ProxyConfiguration.", ex);
            }
        }

        return delegate.select(uri);
    }

    private boolean matchesBaseUrl(String url) {
        for (String baseUrl : baseUrls) {
            if (url.startsWith(baseUrl)) {
                return true;
            }
        }
        return false;
    }
}
