package ch.hin.cs.client.proxy;

import ch.hin.cs.client.auth.AuthenticationException;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.cookie.SsoCookie;
import ch.hin.cs.client.cookie.SsoCookieStore;
import ch.hin.cs.client.core.RequestLine;
import ch.hin.cs.client.core.session.account.ServerException;
import ch.hin.cs.client.core.util.ByteUtil;
import ch.hin.cs.client.errorpage.ProxyErrorPages;
import ch.hin.cs.client.usage.Protocol;
import ch.hin.cs.client.usage.UsageStatistics;
import ch.hin.cs.client.whitelist.HostFilter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Sends one request to its host and relays the answer. Hosts on the white list are reached over
 * TLS with the active identity's certificate and get the stored SSO cookie; the SSO cookie they
 * set is kept back from the browser. All other hosts are reached plainly, through the upstream
 * proxy when one is configured. The request asks the host to close the connection after its
 * answer, which ends the relay.
 */
public class HttpProxyHandlerImpl implements HttpProxyHandler {

    private static final Logger logger = Logger.getLogger(HttpProxyHandlerImpl.class);

    private final AuthenticatedProxyFactory proxyFactory;
    private final ProxyErrorPages errorPages;
    private final UsageStatistics usageStatistics;
    private volatile HostFilter whiteList;

    public HttpProxyHandlerImpl(Configuration configuration, AuthenticatedProxyFactory proxyFactory, ProxyErrorPages errorPages,
            HostFilter whiteList, UsageStatistics usageStatistics) {
        if (proxyFactory == null) {
            throw new IllegalArgumentException("The AuthenticatedProxyFactory must not be 'null'!");
        }
        if (errorPages == null) {
            throw new IllegalArgumentException("The ProxyErrorPages must not be 'null'!");
        }
        if (usageStatistics == null) {
            throw new IllegalArgumentException("The UsageStatistics must not be 'null'!");
        }
        this.proxyFactory = proxyFactory;
        this.errorPages = errorPages;
        this.usageStatistics = usageStatistics;
        setWhiteList(whiteList);
    }

    @Override
    public void setWhiteList(HostFilter whiteList) {
        if (whiteList == null) {
            throw new IllegalArgumentException("The white list must not be 'null'!");
        }
        this.whiteList = whiteList;
    }

    @Override
    public boolean isSecure(ProxyRequest request) {
        return whiteList.matches(request);
    }

    @Override
    public void handle(HttpRequest httpRequest, InputStream request, OutputStream response, SsoCookieStore ssoCookieStore) {
        final boolean secure = isSecure(httpRequest);
        Socket server = null;
        try {
            Proxy proxy = Proxy.NO_PROXY;
            try {
                if (secure) {
                    server = connectSecure(httpRequest);
                } else {
                    proxy = plainProxy();
                    server = connectPlain(httpRequest, proxy);
                }
            } catch (UnknownHostException e) {
                sendError(HttpURLConnection.HTTP_NOT_FOUND, httpRequest, "Unknown host: " + e.getMessage(), response);
                return;
            } catch (ServerException e) {
                sendError(e.getCause() instanceof AuthenticationException ? HttpURLConnection.HTTP_FORBIDDEN
                        : HttpURLConnection.HTTP_GATEWAY_TIMEOUT, httpRequest, e.getMessage(), response);
                return;
            } catch (IOException | ProxyConfigurationException e) {
                sendError(HttpURLConnection.HTTP_GATEWAY_TIMEOUT, httpRequest, e.getMessage(), response);
                return;
            }
            usageStatistics.recordUsage(secure ? Protocol.HTTP_SECURE : Protocol.HTTP);

            final OutputStream serverOut = new BufferedOutputStream(server.getOutputStream());
            writeRequest(httpRequest, new BufferedInputStream(request), serverOut, proxy.type() == Proxy.Type.HTTP,
                    secure ? ssoCookieStore.getCookieForRequest(httpRequest) : null);
            serverOut.flush();
            writeResponse(httpRequest, new BufferedInputStream(server.getInputStream()), response,
                    secure ? ssoCookieStore : null);
        } catch (IOException e) {
            logger.error("Forwarding the request to " + httpRequest.getHost() + " failed.", e);
        } finally {
            IOUtils.closeQuietly(server);
        }
    }

    private Socket connectSecure(HttpRequest httpRequest) throws ServerException, UnknownHostException {
        // Only a port given in the request is kept; otherwise the https port is used.
        final int port = httpRequest.getRequestInfo().getUri().getPort();
        return proxyFactory.connect(httpRequest.getHost(), port == -1 ? 443 : port);
    }

    private Proxy plainProxy() throws ProxyConfigurationException {
        final ProxyConfiguration configuration = proxyFactory.getProxyConfiguration();
        return configuration.isEnabled() ? configuration.getProxy() : Proxy.NO_PROXY;
    }

    /**
     * Through the upstream proxy the request goes to the proxy's address.
     */
    private Socket connectPlain(HttpRequest httpRequest, Proxy proxy) throws IOException {
        if (proxy.type() == Proxy.Type.HTTP) {
            final InetSocketAddress address = (InetSocketAddress) proxy.address();
            return new Socket(address.getHostString(), address.getPort());
        }
        return new Socket(httpRequest.getHost(), httpRequest.getPort());
    }

    /**
     * Writes the request line (in origin form unless it goes to an HTTP proxy), the headers with
     * "Connection: close" and the SSO cookie, and a body of Content-Length bytes.
     */
    private void writeRequest(HttpRequest httpRequest, InputStream in, OutputStream out, boolean absolute, SsoCookie ssoCookie)
            throws IOException {
        final RequestLine requestLine = httpRequest.getRequestInfo();
        final URL uri = requestLine.getUri();
        final String target = absolute ? uri.toExternalForm() : uri.getFile().isEmpty() ? "/" : uri.getFile();
        // The request line as received is replaced by the rewritten one.
        readLine(in);
        writeLine(out, requestLine.getMethod() + " " + target + " " + requestLine.getProtocol());

        long contentLength = 0;
        boolean cookieSent = ssoCookie == null;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            final String name = line.substring(0, Math.max(line.indexOf(':'), 0)).trim();
            if (name.equalsIgnoreCase("Connection") || name.equalsIgnoreCase("Proxy-Connection")
                    || name.equalsIgnoreCase("Keep-Alive")) {
                continue;
            }
            if (name.equalsIgnoreCase("Content-Length")) {
                contentLength = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
            } else if (name.equalsIgnoreCase("Cookie") && !cookieSent) {
                line = line + "; " + ssoCookie.getPair();
                cookieSent = true;
            }
            writeLine(out, line);
        }
        if (!cookieSent) {
            writeLine(out, ssoCookie.getHeader());
        }
        writeLine(out, "Connection: close");
        writeLine(out, "");
        IOUtils.copyLarge(in, out, 0, contentLength);
    }

    /**
     * Relays the answer. With a cookie store, each Set-Cookie header goes through the store, which
     * keeps the SSO cookie and passes the others on.
     */
    private void writeResponse(HttpRequest httpRequest, InputStream in, OutputStream out, SsoCookieStore ssoCookieStore)
            throws IOException {
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            if (ssoCookieStore != null && line.regionMatches(true, 0, "Set-Cookie:", 0, "Set-Cookie:".length())) {
                ssoCookieStore.handleHeader(line, httpRequest.getHost(), out);
            } else {
                writeLine(out, line);
            }
        }
        writeLine(out, "");
        IOUtils.copy(in, out);
        out.flush();
    }

    private void sendError(int errorType, HttpRequest httpRequest, String message, OutputStream out) throws IOException {
        logger.warn("Cannot forward the request to " + httpRequest.getHost() + ": " + message);
        errorPages.create(errorType, httpRequest, message).writeTo(out);
    }

    /**
     * Reads one line without its line end, or null at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        final ByteArrayOutputStream line = new ByteArrayOutputStream();
        int current;
        while ((current = in.read()) != -1 && current != '\n') {
            if (current != '\r') {
                line.write(current);
            }
        }
        return current == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1.name());
    }

    private static void writeLine(OutputStream out, String line) throws IOException {
        out.write(ByteUtil.toBytes(line + "\r\n"));
    }
}
