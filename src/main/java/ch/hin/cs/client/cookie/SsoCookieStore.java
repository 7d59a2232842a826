/*
 * Keeps at most one SsoCookie per lowercase domain. handleHeader is given response "Set-Cookie:"
 * header lines: it captures cookies whose value starts with "ObSSOCookie" and writes every other
 * line to the output stream. getCookieForDomain looks up the exact host first and then walks up
 * through the parent domains. All access to the map is synchronized on the map itself. As an
 * authentication listener, the store drops all cookies when authentication fails.
 */
package ch.hin.cs.client.cookie;

import ch.hin.cs.client.proxy.HttpRequest;
import ch.hin.cs.client.core.util.ByteUtil;
import ch.hin.cs.client.auth.Authenticator;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class SsoCookieStore implements Authenticator.AuthenticationListener {

    /**
     * The length is 11 characters. handleHeader strips exactly this many characters without
     * checking that the prefix is really there.
     */
    private static final int setCookiePrefixLength = "Set-Cookie:".length();
    private static final byte[] crlf = {'\r', '\n'};

    private static final Logger log = Logger.getLogger(SsoCookieStore.class);

    private Map<String,SsoCookie> cookies = new HashMap<String,SsoCookie>();

    /**
     * A cookie without a Domain attribute is keyed by the request's domain. A later cookie for the
     * same key replaces the earlier one.
     */
    private void storeCookie(SsoCookie c, String requestDomain) {
        
        String domain = c.getDomain();
        if (domain == null || domain.length() == 0) {
            domain = requestDomain;
        }
        
        // Keys are always stored in lowercase.
        final String searchKey = domain.toLowerCase();

        synchronized(cookies) {
            if (log.isDebugEnabled() && cookies.containsKey(searchKey)) {
                log.debug("Replacing SSO cookie for domain: " + domain);
            }
            cookies.put(searchKey, c);
        }
    }

    public void clear() {
        synchronized(cookies) {
            cookies.clear();
        }
    }

    /**
     * Find the SSO cookie for the given request.
     */
    public SsoCookie getCookieForRequest(HttpRequest request) {
        return getCookieForDomain(request.getHost());
    }

    public SsoCookie getCookieForDomain(final String requestDomain) {
        if (requestDomain == null || requestDomain.length() == 0) {
            log.error("Unknown domain for proxy request: " + requestDomain);
            return null;
        }

        SsoCookie cookie = null;
        String searchKey = requestDomain;

        synchronized(cookies) {
            cookie = cookies.get(searchKey);
            if (cookie == null) {
                int index;
                while ((index = searchKey.indexOf('.')) != -1) { 
                    searchKey = searchKey.substring(index + 1);
                    cookie = cookies.get(searchKey);

                    if(cookie != null) {
                        String domain = cookie.getDomain();
                        // A parent domain match only counts if the cookie declared its domain
                        cookie = ((domain == null || domain.length() == 0) ? null : cookie);
                        // The search stops at the first parent key that is found, even if that
                        // cookie is rejected, so higher parents are never tried.
                        break;
                    }
                }
            }
        }

        if(cookie == null) {
            log.info("No SSO cookie found for domain: " + requestDomain);
        }

        return cookie;
    }

    /**
     * Parse the header, strip the cookie for internal use and forward all other cookies.
     */
    @SneakyThrows
    public void handleHeader(String headerValue, String domain, OutputStream out){
        // The trimmed text after the prefix is parsed, while a forwarded line is the original
        // headerValue followed by CRLF.
        String cookieValue = headerValue.substring(setCookiePrefixLength).trim();

        // The check is case-sensitive. A captured cookie is stored and not written to out, so it
        // never reaches the client. @SneakyThrows lets an IOException from out propagate
        // unchecked.
        if (cookieValue.startsWith("ObSSOCookie")) {

            if (log.isDebugEnabled()) {
                log.debug("Grabbing the ObSSOCookie: " + cookieValue);
            }

            SsoCookie cookie = new SsoCookie(cookieValue);
            storeCookie(cookie, domain);
        } else {
            out.write(ByteUtil.toBytes(headerValue));
            out.write(crlf);
        }
    }

    @Override
    public void authenticationStatusChanged(boolean success, Authenticator.AuthenticationTrigger trigger) {
        // Successful authentication leaves the stored cookies untouched.
        if (!success) {
            // Drop the stored SSO cookies once authentication is lost.
            clear();
        }
    }
}
