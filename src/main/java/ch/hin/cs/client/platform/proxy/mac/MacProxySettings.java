/*
 * Mutable holder for one network service's proxy state. MacProxySettingsReader fills it from the
 * system, and SafariProxySettingsManager rebuilds it from a saved map. Booleans default to false
 * and strings to null until set, so an unset server or port stays null.
 */
package ch.hin.cs.client.platform.proxy.mac;

/**
 * Bean class to store the proxy settings of a network service.
 */
final class MacProxySettings {

	private String serviceName;
	/**
	 * When true, applyProxy refuses to change the service and restoreProxy refuses to restore it.
	 */
	private boolean proxyAutoDiscoveryEnabled;
	private boolean proxyAutoConfigEnabled;
	private boolean httpProxyEnabled;
	private String httpProxyServer;
	/**
	 * Kept as a string, so it moves from the command output into the saved map and back to
	 * setHttpProxy without parsing.
	 */
	private String httpProxyPort;
	/**
	 * Set only from the presence of an HTTPUser key; the user name itself is not kept.
	 */
	private boolean httpProxyAuthenticationEnabled;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public boolean isProxyAutoDiscoveryEnabled() {
		return proxyAutoDiscoveryEnabled;
	}

	public void setProxyAutoDiscoveryEnabled(boolean proxyAutoDiscoveryEnabled) {
		this.proxyAutoDiscoveryEnabled = proxyAutoDiscoveryEnabled;
	}

	public boolean isProxyAutoConfigEnabled() {
		return proxyAutoConfigEnabled;
	}

	public void setProxyAutoConfigEnabled(boolean proxyAutoConfigEnabled) {
		this.proxyAutoConfigEnabled = proxyAutoConfigEnabled;
	}

	public boolean isHttpProxyEnabled() {
		return httpProxyEnabled;
	}

	public void setHttpProxyEnabled(boolean httpProxyEnabled) {
		this.httpProxyEnabled = httpProxyEnabled;
	}

	public String getHttpProxyServer() {
		return httpProxyServer;
	}

	public void setHttpProxyServer(String httpProxyServer) {
		this.httpProxyServer = httpProxyServer;
	}

	public String getHttpProxyPort() {
		return httpProxyPort;
	}

	public void setHttpProxyPort(String httpProxyPort) {
		this.httpProxyPort = httpProxyPort;
	}

	public boolean isHttpProxyAuthenticationEnabled() {
		return httpProxyAuthenticationEnabled;
	}

	public void setHttpProxyAuthenticationEnabled(
			boolean httpProxyAuthenticationEnabled) {
		this.httpProxyAuthenticationEnabled = httpProxyAuthenticationEnabled;
	}

	@Override
	public String toString() {
		return "MacProxySettings [serviceName=" + serviceName
				+ ", proxyAutoDiscoveryEnabled=" + proxyAutoDiscoveryEnabled
				+ ", proxyAutoConfigEnabled=" + proxyAutoConfigEnabled
				+ ", httpProxyEnabled=" + httpProxyEnabled
				+ ", httpProxyServer=" + httpProxyServer + ", httpProxyPort="
				+ httpProxyPort + ", httpProxyAuthenticationEnabled="
				+ httpProxyAuthenticationEnabled + "]";
	}
}
