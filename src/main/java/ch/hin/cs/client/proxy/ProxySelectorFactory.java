package ch.hin.cs.client.proxy;

import java.net.ProxySelector;
import java.util.Collection;

/**
 * Creates {@link HttpsProxySelector}. If the given base URL list is <code>null</code> or empty,
 * the system default ProxySelector is returned.
 *
 */
public class ProxySelectorFactory {

    /**
     * The default selector is captured once, at class load. A later ProxySelector.setDefault, even
     * with a selector from this factory, does not change the delegate.
     */
    private static final ProxySelector defaultSelector = ProxySelector.getDefault();
    private ProxyConfiguration proxyConfiguration;
    
    public ProxySelectorFactory(ProxyConfiguration proxyConfiguration) {
        if (proxyConfiguration == null) {
            throw new IllegalArgumentException("The ProxyConfiguration must not be 'null'!");
        }
        this.proxyConfiguration = proxyConfiguration;
    }

    /**
     * Null or empty base URLs return the captured default selector itself, unwrapped.
     */
    public ProxySelector createSelector(Collection<String> baseUrls) {
        if (baseUrls == null || baseUrls.isEmpty()) {
            return defaultSelector;
        }

        return new HttpsProxySelector(baseUrls, defaultSelector, this.proxyConfiguration);
    }
}
