/*
 * Reads the request line and headers of a raw HTTP request from a stream, exposes them with
 * lowercase keys, and gives back a stream for the body. getHeaders does the parsing and caches the
 * result once it succeeds; every other accessor reaches the data through it or through
 * getRequestLine. It marks the stream before parsing and resets it afterwards, so a successful
 * rewind lets getBodyStream return the stream from the start of the request. When the rewind is
 * not possible, getBodyStream rebuilds the header block from the parsed map and puts it in front
 * of the unread rest.
 */
package ch.hin.cs.client.core;

import ch.hin.cs.client.cookie.AuthTypeSettings;

import com.google.common.base.Strings;
import com.google.common.net.InternetDomainName;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

class HttpRequestParser {

    private final static Logger logger = Logger.getLogger(HttpRequestParser.class);

    /**
     * Always a BufferedInputStream, so mark and reset are available for the rewind in getHeaders.
     */
    private InputStream input;

    /**
     * Null until getHeaders runs; afterwards holds the bytes consumed and any read or format
     * error.
     */
    private ParseResult result;

    /**
     * True when header bytes were consumed but the stream could not be reset, which makes
     * getBodyStream prepend the serialized headers.
     */
    private boolean rewindFailed = false;

    /**
     * Header names as received, in arrival order, with the request line stored first under the
     * pseudo key "__Http-Request-Line".
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Copy of headers with lowercased keys; names differing only in case collapse to one entry
     * holding the last value.
     */
    private final Map<String, String> lowerHeaders = new LinkedHashMap<>();

    private RequestLine cachedRequestLine = null;

    HttpRequestParser(final InputStream input) {
        if (input instanceof BufferedInputStream) {
            this.input = input;
        } else {
            this.input = new BufferedInputStream(input, 8192);
        }
    }

    public Map<String, String> getHeaders() {
        if (this.isParsed()) {
            return this.lowercaseHeaders();
        }

        // The mark limit is one below the 8192-byte buffer, and the reset is only tried when fewer
        // than 8192 bytes were read; longer header blocks take the rewindFailed path.
        if (this.input.markSupported()) {
            this.input.mark(8192 - 1);
        }

        this.result = this.readHeaders();

        // When no byte was consumed there is nothing to restore, so rewindFailed stays false.
        if (this.result.getBytesRead() != 0) {
            if (this.input.markSupported() && this.result.getBytesRead() < 8192) {
                try {
                    this.input.reset();
                } catch (IOException e) {
                    logger.warn("Cannot reset request input stream.");
                    this.rewindFailed = true;
                }
            } else {
                this.rewindFailed = true;
            }
        }

        // The error is thrown only after the rewind attempt; result keeps it, so isParsed stays
        // false and a later call parses again.
        if (this.result.getError().isPresent()) {
            throw new UncheckedIOException(this.result.getError().get());
        }
        return this.lowercaseHeaders();
    }

    public boolean isParsed() {
        return result != null && !result.hasError();
    }

    /**
     * Filled on the first call only; later calls return a read-only view of the same map.
     */
    private Map<String, String> lowercaseHeaders() {
        if (this.lowerHeaders.isEmpty()) {
            this.headers.entrySet().forEach(it -> this.lowerHeaders.put(it.getKey().toLowerCase(), it.getValue()));
        }
        return Collections.unmodifiableMap(this.lowerHeaders);
    }

    /**
     * Reads up to and including the first LF and drops every CR; at end of stream the text read so
     * far becomes the request line, so an empty stream yields an empty one.
     */
    private ParseResult readRequestLine() {
        final StringBuilder requestLine = new StringBuilder();
        int readSum = 0;

        int current;
        try {
            while ((current = this.input.read()) != -1) {
                ++readSum;
                if (current == '\n') {
                    break;
                } else if (current != '\r') {
                    requestLine.append((char) current);
                }
            }
        } catch (IOException e) {
            return new ParseResult(readSum, e);
        }
        this.headers.put("__Http-Request-Line", requestLine.toString());
        return new ParseResult(readSum);
    }

    /**
     * Parses name:value lines until a blank line or end of stream. The first ':' splits name from
     * value, later ones stay in the value, CR is skipped everywhere and values are trimmed: "Host:
     * a:8080" gives name "Host" and value "a:8080". A non-blank line with no ':' ends parsing with
     * an IOException.
     */
    private ParseResult readHeaders() {
        final StringBuilder currentLine = new StringBuilder();
        String key = "";

        boolean separatorFound = false;
        ParseResult requestLine = this.readRequestLine();

        if (requestLine.hasError()) {
            return requestLine;
        }

        int current;
        int readSum = 0;
        try {
            do {
                current = this.input.read();
                ++readSum;
                switch (current) {
                    case -1: //EOF
                        return requestLine.addBytes(readSum);
                    case '\n': //EOL
                        //if key and currentLine are empty, this is (as it should be)
                        //the last blank line => end of headers reached.
                        if (key.isEmpty() && currentLine.length() == 0) {
                            return requestLine.addBytes(readSum);
                        } else if (key.equals("")) {
                            throw new IOException("Error parsing http request headers: expected key:value bot got '" + currentLine.toString() + "'"
                            );
                        } else {
                            // A repeated header name replaces the earlier value and keeps its
                            // first position.
                            this.headers.put(key, currentLine.toString().trim());
                            key = "";
                            currentLine.setLength(0);
                            separatorFound = false;
                        }
                        break;
                    case '\r':
                        break;
                    case ':':
                        if (separatorFound) {
                            currentLine.append(":"); //allow multiple ":" in header value
                        } else {
                            key = currentLine.toString();
                            currentLine.setLength(0);
                            separatorFound = true;
                        }
                        break;
                    default:
                        currentLine.append((char) current);
                        break;
                }
            } while (true);
        } catch (IOException e) {
            return requestLine.addBytes(readSum).withError(e);
        }

    }

    /**
     * Rebuilds the header block with CRLF line ends: the request line, each header as "name:
     * value", then the blank line that ends the headers.
     */
    private String serializeHeaders() {
        StringBuilder builder = new StringBuilder();
        String reqLine = headers.get("__Http-Request-Line");
        if (reqLine != null) {
            builder.append(reqLine).append("\r\n");
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (!entry.getKey().equals("__Http-Request-Line")) {
                builder.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
        }

        builder.append("\r\n");
        return builder.toString();
    }

    /**
     * Before any parse the stream is returned as is; after a successful reset it is returned
     * positioned at the start of the request, headers included; otherwise the rebuilt headers are
     * put in front of the unread bytes.
     */
    public InputStream getBodyStream() {
        if (this.result == null) {
            //getHeaders was not invoked.
            //so the body stream has to be returned as is.
            return this.input;
        }

        if (!this.rewindFailed) {
            //inputstream could be rewinded, so the normal body stream can be returned.
            return this.input;
        }

        // With a failed parse there is no complete header block to rebuild, so the parse error is
        // thrown here as well.
        if (this.result.getError().isPresent()) {
            throw new UncheckedIOException(this.result.getError().get());
        }

        String httpHeader = this.serializeHeaders();

        ByteArrayInputStream headerStream = new ByteArrayInputStream(httpHeader.getBytes(StandardCharsets.US_ASCII));

        return new SequenceInputStream(headerStream, this.input);
    }

    /**
     * Parse &amp; get the request line.
     *
     * @return parsed request line.
     * @throws IllegalStateException if parsing fails.
     */
    public RequestLine getRequestLine() {
        if (this.cachedRequestLine == null) {
            // The key is lowercased because getHeaders returns the lowercase view.
            String requestLine = this.getHeaders().get("__Http-Request-Line".toLowerCase());
            if (requestLine == null) {
                throw new IllegalStateException("No request line found.");
            }
            this.cachedRequestLine = RequestLine.parse(requestLine);
        }
        return this.cachedRequestLine;
    }

    /**
     * Splits the Cookie header on ';' and each part on its first '=': "a=1; b=x=y" gives a with
     * "1" and b with "x=y". Parts without '=' are dropped, names are trimmed, values go through
     * AuthTypeSettings.parse, and a name seen twice is combined with AuthTypeSettings.merge.
     */
    public Map<String, AuthTypeSettings> getCookies() {
        String cookies = getHeaders().get("cookie");
        if (Strings.isNullOrEmpty(cookies)) {
            return Collections.emptyMap();
        }

        return Arrays.stream(cookies.split(";"))
                .map(it -> it.split("=", 2))
                .filter(it -> it.length == 2 && !Strings.isNullOrEmpty(it[0]))
                .collect(Collectors.toMap(it -> it[0].trim(),
                        it -> AuthTypeSettings.parse(Optional.ofNullable(it[1]).map(String::trim).orElse("")),
                        AuthTypeSettings::merge));

    }

    /**
     * An absent cookie yields AuthTypeSettings.getDefault() rather than null.
     */
    public AuthTypeSettings getCookie(String cookie) {
        return Optional.ofNullable(getCookies().get(cookie)).orElse(AuthTypeSettings.getDefault());
    }

    public String getCookieDomain() {
        return topPrivateDomain(getRequestLine().getUri().getHost());
    }

    static String topPrivateDomain(String host) {
        if (host != null && !host.trim().isEmpty()) {
            try {
                return InternetDomainName.from(host).topPrivateDomain().toString();
            } catch (Exception ex) {
                logger.warn("Cannot determine domain from " + host);
            }
        }
        return host;
    }

    /**
     * Immutable outcome of a parse step: the bytes consumed so far plus an optional error;
     * addBytes and withError return new instances.
     */
    private static final class ParseResult {

        private final int bytesRead;
        private final IOException error;

        public ParseResult(int bytesRead, IOException error) {
            this.bytesRead = bytesRead;
            this.error = error;
        }

        public ParseResult(int bytesRead) {
            this(bytesRead, null);
        }

        /**
         * Creates a new instance with the added bytes read.
         *
         * @param bytesRead the number of additional bytes read
         * @return new result with this and the added read bytes.
         */
        public ParseResult addBytes(int bytesRead) {
            // A zero or negative count returns this instance unchanged.
            return bytesRead > 0 ? new ParseResult(this.bytesRead + bytesRead, error) : this;
        }

        public ParseResult withError(IOException error) {
            return new ParseResult(this.bytesRead, error);
        }

        public int getBytesRead() {
            return this.bytesRead;
        }

        public Optional<IOException> getError() {
            return Optional.ofNullable(this.error);
        }

        public boolean hasError() {
            return this.error != null;
        }
    }
}
