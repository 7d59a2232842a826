package ch.hin.cs.client.proxy;

import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.whitelist.HostFilter;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Forwards the browser's requests: hosts of the white list over TLS with the active identity's
 * certificate, all other hosts plainly.
 */
public interface HttpProxyHandler {

    /**
     * Replaces the white list deciding which hosts are reached securely.
     */
    void setWhiteList(HostFilter whiteList);

    /**
     * @return true if the request's host is on the white list
     */
    boolean isSecure(ProxyRequest request);

    /**
     * Sends the request read from {@code request} (the whole request, request line included) to
     * its host and writes the answer, or an error page, to {@code response}.
     */
    void handle(HttpRequest httpRequest, InputStream request, OutputStream response, SsoCookieStore ssoCookieStore);
}
