/*
 * Parses one Set-Cookie value into a cookie name, value and optional domain. The first
 * ';'-separated token must be name=value. Later tokens are attributes: Domain is kept lowercased
 * without a leading dot, Path must be "/", and the rest are ignored or logged. The parsed pair is
 * turned back into a request "Cookie:" header line.
 */
package ch.hin.cs.client.cookie;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * SSO cookie parsed from a "Set-Cookie" header value.
 */
public class SsoCookie {

    private static final Logger log = Logger.getLogger(SsoCookie.class);

    private String name;
    private String value;
    private String domain;
    private String header;

    /**
     * Expects the value without the "Set-Cookie:" prefix. Example: "ObSSOCookie=abc=;
     * Domain=.Example.ORG; Path=/; Secure" gives name "ObSSOCookie", value "abc=" (the split is at
     * the first '=' only) and domain "example.org". It throws IllegalArgumentException for an
     * empty value or a first token without '='.
     */
    public SsoCookie(String cookieValue) {
        StringTokenizer st = new StringTokenizer(cookieValue, ";");

        if(st.hasMoreTokens()) {
            String token  = st.nextToken();

            // Extract cookie name and value.
            int index = token.indexOf('=');
            if (index != -1) {
                name = token.substring(0, index);
                value = token.substring(index + 1);
            } else {
                throw new IllegalArgumentException("Invalid cookie: No cookie value found");
            }
        } else {
            throw new IllegalArgumentException("Invalid cookie value: " + cookieValue);
        }

        // Read remaining tokens
        while (st.hasMoreTokens()) {
            // Attributes usually follow "; ", so the surrounding spaces are trimmed. The first
            // token is not trimmed.
            String token = st.nextToken().trim();

            int index = token.indexOf('=');
            if (index != -1) {
                String paramName = token.substring(0, index);
                String paramValue = token.substring(index + 1);
                applyAttribute(paramName, paramValue);
            } else {
                // Flag attributes such as Secure carry no '=' and get an empty value.
                applyAttribute(token, "");
            }
        }
    }

    /**
     * Attribute names match case-insensitively. Any Path other than "/" aborts the whole
     * constructor.
     */
    private void applyAttribute(String key, String value) {
        if ("Domain".equalsIgnoreCase(key)) {
            setDomain(value);
        } else if ("Path".equalsIgnoreCase(key)) {
            validatePath(value);
        } else if ("Secure".equalsIgnoreCase(key)) {
            log.trace("Ignoring the 'Secure' attribute");
            return;
        } else if (log.isDebugEnabled()) {
            log.debug("Unused cookie attribute: '" + key + "' with value '" + value + "'");
        }
    }

    /**
     * Only one leading dot is stripped, and the result is lowercased with the default locale, so
     * ".A.com" becomes "a.com".
     */
    private void setDomain(String domain) {
        String lowerCase = domain.toLowerCase();
        if (lowerCase.startsWith(".")) {
            this.domain = lowerCase.substring(1);
        } else {
            this.domain = lowerCase;
        }
    }

    public String getDomain() {
        return domain;
    }

    private void validatePath(String path) {
        if (!"/".equals(path)) {
            throw new IllegalArgumentException("Path is not /: " + path);
        }
    }

    /**
     * The header is built on first use and then cached, since name and value never change after
     * construction. No CRLF is appended.
     */
    public String getHeader() {
        if (header == null) {
            header = "Cookie: " + getPair();
        }
        return header;
    }

    public String getPair() {
        return name + '=' + value;
    }

    @Override
    public String toString() {
        return "Name: " + name + ", value: " + value + ", domain: " + domain;
    }
}
