package ch.hin.cs.client.core;

import ch.hin.cs.client.cookie.AuthTypeSettings;
import ch.hin.cs.client.core.redirect.RedirectDecision;
import ch.hin.cs.client.core.redirect.RedirectDecision.RedirectScope;
import ch.hin.cs.client.core.redirect.RedirectDecision.ScopedRedirect;
import ch.hin.cs.client.core.redirect.RedirectRule;
import ch.hin.cs.client.core.redirect.RequestContext;
import ch.hin.cs.client.proxy.HttpRequest;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.apache.log4j.Logger;

/**
 * Contains the logic to determine, if a request is a client2 request and if it
 * should be redirected. Part of the logic is parsing the original request.
 *
 * It extracts the cookies (&amp; headers) and determines if the
 * request should be redirected by applying the configured {@link RedirectRule}
 * ( {@link RedirectRule#shouldRedirect(RequestContext)}.
 */
public class Client2Redirect implements RequestContext, HttpRequest {

    private final static Logger logger = Logger.getLogger(Client2Redirect.class);

    private final HttpRequestParser parser;
    private final Map<String, String> headers;
    private final ZonedDateTime requestTime;

    private final RedirectRule redirectPolicy;

    /**
     * Private, so instances only come from create, which always loads the headers.
     */
    private Client2Redirect(final InputStream request, final ZonedDateTime requestTime, final RedirectRule redirectPolicy) {
        this.parser = new HttpRequestParser(request);
        this.headers = new HashMap<>();
        this.requestTime = requestTime;
        this.redirectPolicy = redirectPolicy;
    }

    /**
     * Fetches the headers from parser and update the {@link #headers} Map.
     *
     * @return reference to this
     */
    private Client2Redirect loadHeaders() {
        this.headers.clear();
        this.headers.putAll(parser.getHeaders());
        return this;
    }

    /**
     * Creates a {@link Client2Redirect} object and initializes the headers.
     *
     * @param request the request to parse.
     * @param requestTime the request time for cookie expiration.
     * @param redirectPolicy the rule deciding whether to redirect.
     * @return new configured instance.
     */
    public static Client2Redirect create(final InputStream request, final ZonedDateTime requestTime, final RedirectRule redirectPolicy) {
        // Parses the request eagerly. A parse failure surfaces as an unchecked exception from the
        // parser.
        return new Client2Redirect(request, requestTime, redirectPolicy).loadHeaders();
    }

    /**
     * Creates a {@link Client2Redirect} object without redirection,
     * but extracts infos needed e.g. for {@link #getBody()}.
     *
     * @param request the request to parse.
     * @param requestTime the request time for cookie expiration.
     * @return new instance without redirection.
     */
    public static Client2Redirect create(final InputStream request, final ZonedDateTime requestTime) {
        // Same as the three-argument form, with RedirectRule.FALSE as the policy.
        return create(request, requestTime, RedirectRule.FALSE);
    }

    /**
     * Creates a {@link Client2Redirect} object in user friendly manner,
     * returning Optional.empty() if sth. went wrong while parsing the
     * request.
     *
     * @param request the request to parse.
     * @param requestTime the request time for cookie expiration.
     * @param redirectPolicy the rule deciding whether to redirect.
     * @return Client2Redirect instance, if there was no error.
     */
    public static Optional<Client2Redirect> tryCreate(final InputStream request, final ZonedDateTime requestTime,
            final RedirectRule redirectPolicy) {
        try {
            return Optional.of(create(request, requestTime, redirectPolicy));
        } catch (final Exception e) {
            logger.error("Cannot create Client2Redirect instance.", e);
            return Optional.empty();
        }
    }

    public static Client2Redirect createOrDefault(final InputStream request, final ZonedDateTime time,
            final RedirectRule redirectPolicy) {
        // On failure, the fallback creates again from the start of the same request without a redirect
        // rule. An exception from that second attempt reaches the caller.
        final BufferedInputStream buffered = new BufferedInputStream(request);
        buffered.mark(Integer.MAX_VALUE);
        final Optional<Client2Redirect> created = tryCreate(buffered, time, redirectPolicy);
        // Once the first parse succeeded, read bytes no longer need to be kept for a reset.
        created.ifPresent(__ -> buffered.mark(0));
        return created.orElseGet(() -> {
            try {
                buffered.reset();
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            return Client2Redirect.create(buffered, time);
        });
    }

    @Override
    public RequestLine getRequestInfo() {
        return parser.getRequestLine();
    }

    @Override
    public AuthTypeSettings getSetting(final String cookie) {
        return parser.getCookie(cookie);
    }

    @Override
    public Optional<String> getHeader(final String key) {
        // Stored header keys are lower-case, so lookups ignore case. The key must not be null.
        return Optional.ofNullable(this.headers.get(key.toLowerCase()));
    }

    /**
     * Writes a valid HTTP response to {@code out} if the request should be
     * redirected to http-client2.
     *
     * @param out the output stream to send the redirect to.
     * @return {@code true} iff the request should redirect to http-client2.
     * @throws IOException if writing the response fails.
     */
    public boolean writeRedirect(final OutputStream out) throws IOException {
        final RedirectDecision decision = shouldRedirect();
        if (decision.isRedirect()) {
            final URL url = parser.getRequestLine().getUri();
            // Keeps the host, port and path plus query of the request URL but switches to https. A
            // port of -1 (none given) stays -1, so the https default applies.
            final String response = buildResponse(new URL("https", url.getHost(), url.getPort(), url.getFile()),
                    decision.match(ScopedRedirect::getScope, __ -> null),
                    parser.getRequestLine().getProtocol(), parser.getCookieDomain(), !isAc2());
            // Encoded as US-ASCII, so any non-ASCII character in the location or domain becomes
            // '?'.
            out.write(response.getBytes(StandardCharsets.US_ASCII));
            return true;
        }

        return false;
    }

    private RedirectDecision shouldRedirect() {
        // The policy is never consulted unless the request was parsed without error.
        return this.parser.isParsed() ? redirectPolicy.shouldRedirect(this) : RedirectDecision.skip();
    }

    public InputStream getBody() {
        return parser.getBodyStream();
    }

    /**
     * Creates a valid HTTP response.
     *
     * @param location the redirect URL.
     * @param scope the scope of the hint cookie (a long lasting cookie if
     * INFINITE, a session cookie otherwise).
     * @param protocol the protocol to respond. Should be the same than the
     * client request protocol.
     * @param domain the domain for the cookie.
     * @param addCookie whether to add the hint cookie.
     * @return the valid HTTP response as {@link String}.
     */
    private String buildResponse(final URL location, final RedirectScope scope,
            final String protocol, final String domain, final boolean addCookie) {
        // Echoes the client's protocol, e.g. "HTTP/1.1 302 Moved Temporarily", with CRLF line
        // endings.
        String response = String.format("%s 302 Moved Temporarily\r\n", protocol);
        response += String.format("Location: %s\r\n", location.toExternalForm());

        if (addCookie) {
            // Expiry is 60 years after the request time. It is converted to UTC so that the RFC
            // 1123 format prints GMT.
            final ZonedDateTime expirationTime = this.requestTime
                    .withZoneSameInstant(ZoneId.of("Z"))
                    .plus(60, ChronoUnit.YEARS);

            // The whole minutes are multiplied by 60, so Max-Age is in seconds with any sub-minute
            // remainder dropped. For 60 years this is about 1.89 billion, which fits a long.
            final long maxAge = Duration.between(this.requestTime, expirationTime).toMinutes() * 60;

            final String cookie;
            // Only INFINITE gets Max-Age and Expires. Any other scope, including null, yields a
            // session cookie.
            if (scope == RedirectScope.INFINITE) {
                cookie = String.format("HINAuthType=ac2; Max-Age=%s; Expires=%s; Domain=%s; Path=/", maxAge,
                        DateTimeFormatter.RFC_1123_DATE_TIME.format(expirationTime), domain);
            } else {
                cookie = String.format("HINAuthType=ac2; Domain=%s; Path=/", domain);
            }
            response += String.format("Set-Cookie: %s\r\n", cookie);
        }

        // The empty line ends the headers.
        return response + "\r\n";
    }
}
