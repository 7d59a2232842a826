/*
 * Implements ProxySettingsManager for the primary network service used by Safari, pairing a
 * MacProxySettingsReader and a MacProxySettingsWriter over one ProxyCommands. enableProxy reads
 * the current state, applies the new proxy and returns the prior state plus the new server and
 * port as a string map. disableProxy turns that map back into settings, reads the current state
 * again and lets the writer decide whether to restore. Read, write and missing-key failures are
 * thrown as ProxySettingsException.
 */
package ch.hin.cs.client.platform.proxy.mac;

import ch.hin.cs.client.platform.proxy.ProxySettingsException;
import ch.hin.cs.client.platform.proxy.ProxySettingsManager;
import ch.hin.cs.client.proxy.command.ProxyCommands;
import ch.hin.cs.client.proxy.command.ProxySettingsTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This {@link ProxySettingsManager} implementation sets static HTTP proxy
 * settings on the primary network service for Safari.
 */
public class SafariProxySettingsManager implements ProxySettingsManager {

	private static final Logger logger = Logger.getLogger(SafariProxySettingsManager.class);

	/**
	 * Boolean values in the saved map are the strings "true" and "false".
	 */
	private static final String TRUE_VALUE = Boolean.TRUE.toString();
	private static final String FALSE_VALUE = Boolean.FALSE.toString();

	private MacProxySettingsReader settingsReader;
	private MacProxySettingsWriter settingsWriter;

	/**
	 * Creates a SafariProxySettingsManager that uses a {@link ProxySettingsTool}
	 * to read and write the network proxy settings.
	 *
	 * @param binary Passed to the {@link ProxySettingsTool}.
	 */
	public SafariProxySettingsManager(String binary) {
		this(new ProxySettingsTool(binary));
	}

	public SafariProxySettingsManager(ProxyCommands networkAccess) {
		settingsReader = new MacProxySettingsReader(networkAccess);
		settingsWriter = new MacProxySettingsWriter(networkAccess);
	}

	@Override
	public Map<String, String> enableProxy(String proxyServerUrl, int proxyPort) {
		// The port is converted once, so the writer and the saved map get the same string;
		// restoreProxy later compares it with the port the system reports.
		String proxyPortString = Integer.toString(proxyPort);

		MacProxySettings readSettings;
		try {
			readSettings = settingsReader.readSettings();
		}
		catch(IOException ex) {
			logger.warn(ex);
			throw new ProxySettingsException("Could not read the proxy settings while enabling proxy",
					ex);
		}

		try {
			settingsWriter.applyProxy(readSettings, proxyServerUrl, proxyPortString);
		}
		catch(IOException ex) {
			logger.warn(ex);
			throw new ProxySettingsException("Could not write the proxy settings",
					ex);
		}

		// The map is built only after applyProxy succeeded; any earlier failure throws, and no map
		// is returned.
		Map<String, String> savedSettings = toSavedSettings(readSettings);

		// The new server and port are recorded so that disableProxy can tell whether the proxy was
		// changed in the meantime.
		savedSettings.put("newHttpProxyServer", proxyServerUrl);
		savedSettings.put("newHttpProxyPort", proxyPortString);

		return savedSettings;
	}

	@Override
	public void disableProxy(Map<String, String> savedSettings) {
		MacProxySettings currentSettings;
		try {
			currentSettings = settingsReader.readSettings();
		}
		catch(IOException ex) {
			logger.error(ex);
			throw new ProxySettingsException("Could not read the proxy settings while disabling proxy",
					ex);
		}

		MacProxySettings unsavedSettings = fromSavedSettings(savedSettings);

		String newHttpProxyServer = savedSettings.get("newHttpProxyServer");
		String newHttpProxyPort = savedSettings.get("newHttpProxyPort");

		// A map without these two keys is rejected before the writer is called, so nothing is
		// changed.
		if(newHttpProxyServer == null || newHttpProxyPort == null) {
			throw new ProxySettingsException("The new HTTP proxy server and port are missing"
					+ " in the saved settings");
		}

		try {
			settingsWriter.restoreProxy(currentSettings, unsavedSettings,
					newHttpProxyServer, newHttpProxyPort);
		}
		catch(IOException ex) {
			logger.error(ex);
			throw new ProxySettingsException("Could not restore the proxy settings",
					ex);
		}
	}

	@Override
	public String getName() {
		return "Safari";
	}

	private Map<String, String> toSavedSettings(MacProxySettings settings) {
		// These states already made applyProxy throw, so the asserts hold whenever this is
		// reached; they are checked only with assertions enabled.
		assert !settings.isProxyAutoDiscoveryEnabled();
		assert (!settings.isHttpProxyEnabled() || !settings.isHttpProxyAuthenticationEnabled());

		Map<String, String> savedSettings = new HashMap<String, String>();

		savedSettings.put("serviceName", settings.getServiceName());
		savedSettings.put("oldProxyAutoConfigEnabled", booleanToString(settings
				.isProxyAutoConfigEnabled()));
		savedSettings.put("oldHttpProxyEnabled", booleanToString(settings
				.isHttpProxyEnabled()));

		// Server and port are present only when the reader stored them, which it does only while
		// the HTTP proxy is enabled.
		String oldHttpProxyServer = settings.getHttpProxyServer();

		if(oldHttpProxyServer != null) {
			savedSettings.put("oldHttpProxyServer", oldHttpProxyServer);
		}

		String oldHttpProxyPort = settings.getHttpProxyPort();

		if(oldHttpProxyPort != null) {
			savedSettings.put("oldHttpProxyPort", oldHttpProxyPort);
		}

		if(settings.isHttpProxyEnabled()) {
			savedSettings.put("oldHttpProxyEnabled", TRUE_VALUE);
		}
		else {
			savedSettings.put("oldHttpProxyEnabled", FALSE_VALUE);
		}

		return savedSettings;
	}

	/**
	 * Reverses toSavedSettings. The service name and both flags are required; server and port are
	 * optional and stay null when absent, and the writer then writes "" and "80".
	 */
	private MacProxySettings fromSavedSettings(Map<String, String> savedSettings) {
		MacProxySettings settings = new MacProxySettings();

		String serviceName = savedSettings.get("serviceName");

		if(serviceName == null) {
			throw new ProxySettingsException("The service name is missing in the saved settings");
		}

		settings.setServiceName(serviceName);

		String oldProxyAutoConfigEnabled = savedSettings.get("oldProxyAutoConfigEnabled");

		if(oldProxyAutoConfigEnabled == null) {
			throw new ProxySettingsException("The state of the proxy auto-config is missing in"
					+ " the saved settings");
		}

		settings.setProxyAutoConfigEnabled(stringToBoolean(oldProxyAutoConfigEnabled));

		String oldHttpProxyEnabled = savedSettings.get("oldHttpProxyEnabled");

		if(oldHttpProxyEnabled == null) {
			throw new ProxySettingsException("The state of the HTTP proxy is missing"
					+ " in the saved settings");
		}

		settings.setHttpProxyEnabled(stringToBoolean(oldHttpProxyEnabled));

		settings.setHttpProxyServer(savedSettings.get("oldHttpProxyServer"));
		settings.setHttpProxyPort(savedSettings.get("oldHttpProxyPort"));

		return settings;
	}

	private static String booleanToString(boolean value) {
		if(value) {
			return TRUE_VALUE;
		}
		else {
			return FALSE_VALUE;
		}
	}

	/**
	 * The comparison is case-sensitive, so "TRUE", an empty string or null all give false.
	 */
	private static boolean stringToBoolean(String value) {
		return TRUE_VALUE.equals(value);
	}
}
