/*
 * Sets a JDK system property so HttpURLConnection may send restricted request headers.
 */
package ch.hin.cs.server.common;

public final class HttpHeaderConfig {

    public static void allowRestrictedHeaders() {
        // Allow restricted headers
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
    }

}
