package ch.hin.cs.client.platform.proxy;

import ch.hin.cs.client.config.Configuration;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This {@link ProxySettingsManager} wraps another {@link ProxySettingsManager}
 * to add support for improper shut downs and cleanups after improper shut
 * downs.
 *
 * Whenever the proxy is enabled by another {@link ProxySettingsManager} this
 * {@link ProxySettingsManager} sets a <code>restorePending</code> flag. When
 * <code>disableProxy(...)</code> is called and the flag is still set, it calls
 * <code>disableProxy(...)</code> of the other {@link ProxySettingsManager}.
 *
 * When <code>disableProxy(...)</code> is called and the flag is NOT set, it
 * checks if the <code>disableProxy(...)</code> method should be called anyway,
 * as cleanup after an improper shut down. This is the case if the saved
 * settings contain a key named
 * <code>CLEANUP_AFTER_IMPROPER_SHUT_DOWN</code>.
 */
public class ImproperShutdownProxyManager implements ProxySettingsManager {

	private static final Logger logger = Logger.getLogger(ImproperShutdownProxyManager.class);

	private final Configuration configuration;
	private final ProxySettingsManager delegate;
	private final String serviceName;
	/**
	 * Set only when enableProxy went through the delegate. The next disableProxy clears it, so one
	 * enable leads to at most one restore.
	 */
	private boolean restorePending;

	public ImproperShutdownProxyManager(ProxySettingsManager delegate, Configuration configuration, String serviceName) {
		this.delegate = delegate;
		this.configuration = configuration;
		this.serviceName = serviceName;
	}

	@Override
	public Map<String, String> enableProxy(String proxyServerUrl, int proxyPort) {
		// When the flag for this service is off, the delegate is never called. An empty map is
		// returned, so there is nothing to undo.
		if (configuration.getBoolean(serviceName)) {
			Map<String, String> savedSettings = delegate.enableProxy(proxyServerUrl, proxyPort);
			restorePending = true;
			return savedSettings;
		}
		else {
			restorePending = false;
			return new HashMap<String, String>();
		}
	}

	@Override
	public void disableProxy(Map<String, String> savedSettings) {
		// A pending restore takes precedence. Otherwise the delegate runs only if the saved
		// settings carry the cleanup marker (added by ProxySettingsRestorer) and the service flag
		// is still on.
		if (restorePending) {
			restorePending = false;
			delegate.disableProxy(savedSettings);
		}
		else if (savedSettings.containsKey("CLEANUP_AFTER_IMPROPER_SHUT_DOWN")
				&& configuration.getBoolean(serviceName)) {
			logger.info("Disabling the HTTP proxy as cleanup after improper shut down for: " + getName());
			delegate.disableProxy(savedSettings);
		}
	}

	@Override
	public String getName() {
		return delegate.getName();
	}
}
