package ch.hin.cs.client.proxy;

import ch.hin.cs.client.config.Configuration;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads the upstream proxy from the keys proxy.http.host/port and proxy.https.host/port. A proxy
 * whose host is empty is off.
 */
public class ProxyConfigurationImpl implements ProxyConfiguration {

    private final Configuration configuration;

    public ProxyConfigurationImpl(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public boolean isEnabled() {
        return StringUtils.isNotEmpty(configuration.getString("proxy.http.host"));
    }

    @Override
    public Proxy getProxy() throws ProxyConfigurationException {
        return createProxy("proxy.http.");
    }

    @Override
    public boolean isHttpsProxyEnabled() {
        return StringUtils.isNotEmpty(configuration.getString("proxy.https.host"));
    }

    @Override
    public Proxy getHttpsProxy() throws ProxyConfigurationException {
        return createProxy("proxy.https.");
    }

    private Proxy createProxy(String prefix) throws ProxyConfigurationException {
        String host = configuration.getString(prefix + "host");
        int port = configuration.getInt(prefix + "port");
        if (StringUtils.isEmpty(host) || port <= 0 || port > 65535) {
            throw new ProxyConfigurationException("Invalid proxy settings " + prefix + "host/port: " + host + ":" + port);
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }
}
