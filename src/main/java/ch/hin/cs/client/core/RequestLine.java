package ch.hin.cs.client.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Representation of an HTTP request line,
 * with the main purpose to have the uri as URL object.
 */

public final class RequestLine {

    private final String method;
    private final URL uri;
    private final String protocol;

    /**
     * Creates a new request line.
     *
     * @param method the request method
     * @param uri the request uri
     * @param protocoll the protocol of the request
     */
    public RequestLine(final String method, final URL uri, final String protocoll) {
        this.method = method;
        this.uri = uri;
        this.protocol = protocoll;
    }

    /**
     * Parses an HTTP request line.
     *
     * @param requestLine the raw data request line without {@code \r\n}.
     * @return the parsed {@link RequestLine} instance.
     */
    public static RequestLine parse(final String requestLine) {
        final int method = requestLine.indexOf(' ');
        final int uri = requestLine.indexOf(' ', method + 1);
        // method <= 0 rejects a missing or leading space; uri <= method rejects a missing second
        // space.
        if (uri <= method || method <= 0) {
            throw new IllegalStateException("Invalid request line: " + requestLine);
        }
        final String rawMethod = requestLine.substring(0, method);

        final URL url;
        try {
            // The uri must be absolute. An origin-form path like "/b" has no scheme and fails as
            // IllegalArgumentException.
            url = new URL(requestLine.substring(method + 1, uri));
        } catch (final MalformedURLException ex) {
            throw new IllegalArgumentException("Invalid uri", ex);
        }

        // Everything after the second space is trimmed and kept, so any extra tokens end up in the
        // protocol.
        final String protocol = requestLine.substring(uri).trim();
        return new RequestLine(rawMethod, url, protocol);
    }

    public String getMethod() {
        return method;
    }

    public URL getUri() {
        return uri;
    }

    public String getProtocol() {
        return protocol;
    }
}
