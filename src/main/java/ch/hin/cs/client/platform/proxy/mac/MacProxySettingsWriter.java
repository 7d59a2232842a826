/*
 * Changes and restores the HTTP proxy of a network service through ProxyCommands. applyProxy
 * refuses when auto-discovery or an authenticated proxy is active, turns off auto-configuration,
 * then sets the static proxy. restoreProxy writes the earlier settings back only when the same
 * service still shows the proxy that was set; otherwise it logs and leaves the settings alone.
 */
package ch.hin.cs.client.platform.proxy.mac;

import ch.hin.cs.client.proxy.command.ProxyCommands;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

final class MacProxySettingsWriter {

	private static final Logger logger = Logger.getLogger(MacProxySettingsWriter.class);

	private ProxyCommands networkAccess;

	/**
	 * Creates a {@link MacProxySettingsWriter} that uses a given {@link ProxyCommands} instance
	 * to write the proxy settings.
	 *
	 * @param networkAccess
	 */
	public MacProxySettingsWriter(ProxyCommands networkAccess) {
		this.networkAccess = networkAccess;
	}

	public void applyProxy(MacProxySettings currentSettings, String proxyServerUrl, String proxyPort) throws IOException {
		if(currentSettings.isProxyAutoDiscoveryEnabled()) {
			throw new IOException("Cannot change proxy settings: Proxy auto-discovery is enabled");
		}

		// Authentication blocks the change only while the HTTP proxy itself is enabled.
		if(currentSettings.isHttpProxyEnabled() && currentSettings.isHttpProxyAuthenticationEnabled()) {
			throw new IOException("Cannot change proxy settings: HTTP proxy authentication is enabled");
		}

		// Auto-configuration is turned off before the static proxy is set. If that fails, the
		// IOException keeps the cause and setHttpProxy is never reached.
		if(currentSettings.isProxyAutoConfigEnabled()) {
			try {
				networkAccess.disableAutoProxy(currentSettings.getServiceName());
			}
			catch(Exception ex) {
				IOException caughtEx = new IOException("Could not disable the proxy auto-configuration, please disable it manually");
				caughtEx.initCause(ex);
				throw caughtEx;
			}
		}

		networkAccess.setHttpProxy(currentSettings.getServiceName(), proxyServerUrl, proxyPort, true);
	}

	public void restoreProxy(MacProxySettings currentSettings, MacProxySettings unsavedSettings,
			String newHttpProxyServer, String newHttpProxyPort) throws IOException {
		// The checks run in order and stop at the first match. For example, with the proxy enabled
		// and the server equal but the current port "8080" against a recorded new port "5016", the
		// port check sets doNotChange and nothing is restored.
		boolean doNotChange = false;

		if(StringUtils.equals(currentSettings.getServiceName(), unsavedSettings.getServiceName())) {
			if(currentSettings.isProxyAutoDiscoveryEnabled()) {
				logger.info("Cannot restore proxy settings: Proxy auto-discovery is enabled");
				doNotChange = true;
			}
			else if(currentSettings.isHttpProxyEnabled() && currentSettings.isHttpProxyAuthenticationEnabled()) {
				logger.info("Cannot restore proxy settings: HTTP proxy authentication is enabled");
				doNotChange = true;
			}
			else if(!currentSettings.isHttpProxyEnabled()) {
				logger.info("Cannot restore proxy settings: The HTTP proxy is disabled");
				doNotChange = true;
			}
			else if(!StringUtils.equals(newHttpProxyServer, currentSettings.getHttpProxyServer())) {
				logger.info("Cannot restore proxy settings: The HTTP proxy server has changed");
				doNotChange = true;
			}
			else if(!StringUtils.equals(newHttpProxyPort, currentSettings.getHttpProxyPort())) {
				logger.info("Cannot restore proxy settings: The HTTP proxy port has changed");
				doNotChange = true;
			}

			if(doNotChange) {
				logger.warn("The proxy settings have been modified by another application, they will not be restored");
				return;
			}
		}
		else {
			// When the primary service differs, the current snapshot describes another service, so
			// the old service is restored without any checks.
			logger.warn("The primary interface has changed. The proxy settings for the former primary interface will be restored, but it will not be checked whether they have been modified by other applications.");
		}

		// A missing old server becomes "" and a missing port "80". The enabled flag comes from the
		// saved state, so a proxy that was off is written back as off.
		networkAccess.setHttpProxy(unsavedSettings.getServiceName(),
				nullToEmpty(unsavedSettings.getHttpProxyServer()),
				nullToDefaultPort(unsavedSettings.getHttpProxyPort()),
				unsavedSettings.isHttpProxyEnabled());

		// Auto-configuration is turned back on only if it was on before, and only after the static
		// settings are written.
		if(unsavedSettings.isProxyAutoConfigEnabled()) {
			networkAccess.enableAutoProxy(unsavedSettings.getServiceName());
		}
	}

	private static String nullToEmpty(String str) {
		if(str != null) {
			return str;
		}
		else {
			return "";
		}
	}

	private static String nullToDefaultPort(String httpProxyPort) {
		if(httpProxyPort != null) {
			return httpProxyPort;
		}
		else {
			return "80";
		}
	}
}
