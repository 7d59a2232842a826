// Stands in for a remote platform web server behind the client certificate (not part of the client).
package ch.hin.cs.stub.platform;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.SSLSocket;

/**
 * Answers each request (one per connection) with what it received: the client certificate's subject,
 * whether the SSO cookie came back, the request line, the headers and the body. It sets an
 * {@code ObSSOCookie} for the request's host when the request carries none it issued.
 */
class TlsOrigin {

    private final SecureRandom random = new SecureRandom();
    private final Set<String> issued = Collections.synchronizedSet(new HashSet<>());

    void handle(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        StringBuilder received = new StringBuilder();
        String host = "localhost";
        String cookie = null;
        int length = 0;
        for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
            received.append(line).append("\r\n");
            String lower = line.toLowerCase();
            if (lower.startsWith("host:")) {
                host = line.substring(5).trim().replaceFirst(":\\d+$", "");
            } else if (lower.startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            } else if (lower.startsWith("cookie:")) {
                for (String pair : line.substring(7).split(";")) {
                    if (pair.trim().startsWith("ObSSOCookie=")) {
                        cookie = pair.trim().substring("ObSSOCookie=".length());
                    }
                }
            }
        }
        byte[] body = in.readNBytes(length);
        boolean known = cookie != null && issued.contains(cookie);
        String subject = ((SSLSocket) socket).getSession().getPeerPrincipal().getName();

        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        answer.write(("Client: " + subject + "\r\nSSO: " + (known ? "accepted" : "issued") + "\r\n\r\n" + received + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        answer.write(body);
        StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=ISO-8859-1\r\n");
        if (!known) {
            String value = new BigInteger(128, random).toString(16);
            issued.add(value);
            head.append("Set-Cookie: ObSSOCookie=").append(value).append("; Domain=").append(host).append("; Path=/; Secure\r\n");
            head.append("Set-Cookie: OriginSession=").append(issued.size()).append("; Path=/\r\n");
        }
        head.append("Content-Length: ").append(answer.size()).append("\r\nConnection: close\r\n\r\n");
        OutputStream out = socket.getOutputStream();
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        answer.writeTo(out);
        out.flush();
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.length() == 0 ? null : line.toString();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
