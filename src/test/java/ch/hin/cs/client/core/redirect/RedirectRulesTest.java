package ch.hin.cs.client.core.redirect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.hin.cs.client.core.Client2Redirect;
import ch.hin.cs.client.core.DomainWildcardMatcher;
import ch.hin.cs.client.core.MultiIdSetting;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilterList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class RedirectRulesTest {

    private static final String FIREFOX = "User-Agent: Mozilla/5.0 Firefox\r\n";

    /**
     * The standard rules: a known browser is sent to https with a lasting ac2 cookie; an ac2 cookie
     * redirects any client; "client" requests, client-only hosts, several identities and the
     * proxify switch keep the request on the proxy; ac2-only hosts always redirect, with a session
     * cookie.
     */
    @Test
    void decidesTheRedirect() throws Exception {
        assertEquals("HTTP/1.1 302 Moved Temporarily|Location: https://www.portal.ch/a?b=1|Set-Cookie: HINAuthType=ac2; "
                + "Max-Age=1893456000; Expires=Wed, 1 Jan 2081 00:00:00 GMT; Domain=portal.ch; Path=/",
                answer("www.portal.ch", FIREFOX, 1, false));
        assertEquals("", answer("www.portal.ch", "User-Agent: curl/8\r\n", 1, false));
        assertEquals("HTTP/1.1 302 Moved Temporarily|Location: https://www.portal.ch/a?b=1",
                answer("www.portal.ch", "Cookie: HINAuthType=ac2\r\n", 1, false));
        assertEquals("", answer("www.portal.ch", FIREFOX + "Cookie: HINAuthType=client\r\n", 1, false));
        assertEquals("", answer("mail.client.ch", FIREFOX, 1, false));
        assertEquals("", answer("www.portal.ch", FIREFOX, 2, false));
        assertEquals("", answer("www.portal.ch", FIREFOX, 1, true));
        assertEquals("HTTP/1.1 302 Moved Temporarily|Location: https://ac2.ch/a?b=1|Set-Cookie: HINAuthType=ac2; Domain=ac2.ch; Path=/",
                answer("ac2.ch", "Cookie: HINAuthType=client\r\n", 1, true));
    }

    /** The redirect written for "GET http://host/a?b=1", its lines joined by "|"; empty if none. */
    private static String answer(String host, String headers, int identities, boolean proxify) throws Exception {
        RedirectRule rule = RedirectRules.standard(new MultiIdSetting(identities, false),
                new UserAgentFilterList(List.of("# browsers", "Mozilla/.*")), () -> proxify,
                h -> DomainWildcardMatcher.matches("*.client.ch", h), "ac2.ch"::equals);
        String request = "GET http://" + host + "/a?b=1 HTTP/1.1\r\nHost: " + host + "\r\n" + headers + "\r\n";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Client2Redirect.create(new ByteArrayInputStream(request.getBytes(StandardCharsets.US_ASCII)),
                ZonedDateTime.parse("2021-01-01T01:00:00+01:00"), rule).writeRedirect(out);
        return out.toString(StandardCharsets.US_ASCII).replaceAll("\r\n$", "").replace("\r\n", "|").replaceAll("\\|$", "");
    }
}
