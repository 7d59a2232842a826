package ch.hin.cs.client.proxy.command;

import java.util.List;

/**
 * All external tools to manage the proxy server settings.
 */
public interface ProxyCommands {

    /**
     * @return Returns the network state.
     */
    List<String> getNetworkState();

    /**
     * @return Returns the network services.
     */
    List<String> getNetworkServices();

    /**
     * Returns the network services and all corresponding proxy settings.
     * 
     * @return The collection with all output lines. Never null.
     */
    List<String> getProxySettings();

    /**
     * Sets the HTTP proxy server.
     * 
     * @param service
     *            The network service
     * @param proxyServer
     *            The proxy server hostname or IP address
     * @param proxyPort
     *            The proxy server port
     * @param enableHttps
     *            Switches the setting on if {@code true} or off otherwise
     */
    void setHttpProxy(String service, String proxyServer, String proxyPort, boolean enableHttps);

    /**
     * Enables the automatic proxy configuration.
     * 
     * @param service
     *            The network service
     */
    void enableAutoProxy(String service);

    /**
     * Disables the automatic proxy configuration.
     * 
     * @param service
     *            The network service
     */
    void disableAutoProxy(String service);

}
