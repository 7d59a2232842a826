/*
 * Builds a MacProxySettings snapshot of the primary network service through ProxyCommands. The
 * network state gives the primary interface, the hardware port list maps that interface to a
 * service name, and the proxy settings output supplies the flags, server and port. Any missing
 * piece it depends on becomes an IOException.
 */
package ch.hin.cs.client.platform.proxy.mac;

import ch.hin.cs.client.proxy.command.ProxyCommands;
import ch.hin.cs.client.proxy.parse.HardwarePortParser;
import ch.hin.cs.client.proxy.parse.KeyValueParser;

import java.io.IOException;
import java.util.Map;

class MacProxySettingsReader {

	private ProxyCommands networkAccess;

	/**
	 * Creates a MacProxySettingsReader that uses a given {@link ProxyCommands} instance
	 * to read the primary service name and the proxy settings.
	 *
	 * @param networkAccess
	 */
	public MacProxySettingsReader(ProxyCommands networkAccess) {
		this.networkAccess = networkAccess;
	}

	public MacProxySettings readSettings() throws IOException {
		String serviceName = readPrimaryServiceName();
		MacProxySettings settings = readProxyConfig();
		settings.setServiceName(serviceName);
		return settings;
	}

	private String readPrimaryServiceName() throws IOException {
		// The lookup takes two steps: the PrimaryInterface value from the network state is used as
		// the key into the parsed hardware ports to find the service name.
		Map<String, String> networkState = KeyValueParser.parse(networkAccess.getNetworkState());
		String primaryInterface = networkState.get("PrimaryInterface");

		if(primaryInterface == null) {
			throw new IOException("Primary network interface not found");
		}

		Map<String, String> hardwarePorts = HardwarePortParser.parse(networkAccess.getNetworkServices());
		String serviceName = hardwarePorts.get(primaryInterface);

		if(serviceName == null) {
			throw new IOException("Service name for the primary network interface \"" + primaryInterface + "\" not found");
		}

		return serviceName;
	}

	private MacProxySettings readProxyConfig() throws IOException {
		Map<String, String> keyValueMap = KeyValueParser.parse(networkAccess.getProxySettings());
		MacProxySettings proxySettings = new MacProxySettings();

		// A flag is set only when its value is exactly "1"; an absent key or any other value
		// leaves it false.
		if(isEnabled(keyValueMap, "ProxyAutoDiscoveryEnable")) {
			proxySettings.setProxyAutoDiscoveryEnabled(true);
		}

		if(isEnabled(keyValueMap, "ProxyAutoConfigEnable")) {
			proxySettings.setProxyAutoConfigEnabled(true);
		}

		boolean httpProxyEnabled = isEnabled(keyValueMap, "HTTPEnable");
		proxySettings.setHttpProxyEnabled(httpProxyEnabled);

		String httpProxyServer = keyValueMap.get("HTTPProxy");
		String httpProxyPort = keyValueMap.get("HTTPPort");

		// Server and port are required only when the HTTP proxy is enabled. When it is disabled
		// they are not stored even if present, so the saved map then has no old server or port.
		if(httpProxyEnabled) {
			if(httpProxyServer == null || httpProxyPort == null) {
				throw new IOException("HTTP Proxy server or port not found");
			}

			proxySettings.setHttpProxyServer(httpProxyServer);
			proxySettings.setHttpProxyPort(httpProxyPort);
		}

		// The key's presence alone, whatever its value, marks authentication as enabled.
		if(keyValueMap.containsKey("HTTPUser")) {
			proxySettings.setHttpProxyAuthenticationEnabled(true);
		}

		return proxySettings;
	}

	private static boolean isEnabled(Map<String, String> keyValueMap, String key) {
		return "1".equals(keyValueMap.get(key));
	}
}
