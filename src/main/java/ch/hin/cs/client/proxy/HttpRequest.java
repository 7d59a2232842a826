package ch.hin.cs.client.proxy;

import ch.hin.cs.client.core.RequestLine;

import java.net.URL;

/**
 * An HTTP request passing the local proxy. Its parts are read from the absolute URI of the request
 * line; a URI without port gives the scheme's default port.
 */
public interface HttpRequest extends ProxyRequest {

    RequestLine getRequestInfo();

    default String getScheme() {
        return getRequestInfo().getUri().getProtocol();
    }

    @Override
    default String getHost() {
        return getRequestInfo().getUri().getHost();
    }

    default int getPort() {
        final URL uri = getRequestInfo().getUri();
        return uri.getPort() == -1 ? uri.getDefaultPort() : uri.getPort();
    }

    default String getPath() {
        return getRequestInfo().getUri().getPath();
    }
}
