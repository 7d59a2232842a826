package ch.hin.cs.client.proxy;

import java.net.Proxy;

/**
 * The upstream (corporate) proxy that outgoing connections go through, if any.
 */
public interface ProxyConfiguration {

    /** Whether plain http connections go through the upstream proxy. */
    boolean isEnabled();

    Proxy getProxy() throws ProxyConfigurationException;

    /** Whether https connections go through the upstream proxy. */
    boolean isHttpsProxyEnabled();

    Proxy getHttpsProxy() throws ProxyConfigurationException;
}
