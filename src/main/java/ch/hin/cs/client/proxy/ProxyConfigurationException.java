package ch.hin.cs.client.proxy;

/**
 * The upstream proxy settings cannot be turned into a proxy.
 */
public class ProxyConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    public ProxyConfigurationException(String message) {
        super(message);
    }
}
