package ch.hin.cs.client.platform.proxy;

import java.util.Map;

/**
 * Interface for the platform specific HTTP proxy handling.
 */
public interface ProxySettingsManager {

	/**
	 * The returned map is persisted and later handed unchanged to disableProxy to undo the change.
	 */
	Map<String, String> enableProxy(String proxyServerUrl, int proxyPort);

	void disableProxy(Map<String, String> savedSettings);

	String getName();

}
