package ch.hin.cs.client.proxy;

/**
 * A request passing the local proxy, as far as the host filters need it.
 */
public interface ProxyRequest {

    String getHost();
}
