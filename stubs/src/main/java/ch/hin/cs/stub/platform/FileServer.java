// Stands in for the remote platform's download server and CoverCard lookup (not part of the client).
package ch.hin.cs.stub.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeSet;

/**
 * GET (and HEAD) of the files in a folder, with Content-Length. With a data file, it also answers
 * {@code /covercard?type=T&langue=1&carte=<card number>} from the lines {@code <card number>.<KEY>=value}
 * of that properties file.
 */
class FileServer implements HttpHandler {

    private final Path root;
    private final String coverCardFile;

    FileServer(Path root, String coverCardFile) {
        this.root = root.toAbsolutePath().normalize();
        this.coverCardFile = coverCardFile;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (coverCardFile != null && path.equals("/covercard")) {
            send(exchange, 200, "text/plain; charset=ISO-8859-1", coverCard(exchange.getRequestURI().getQuery()));
            return;
        }
        Path file = root.resolve(path.substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    private byte[] coverCard(String query) throws IOException {
        String card = null;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("carte=")) {
                card = parameter.substring("carte=".length());
            }
        }
        Properties data = new Properties();
        try (InputStream in = new FileInputStream(coverCardFile)) {
            data.load(in);
        }
        StringBuilder answer = new StringBuilder();
        for (String key : new TreeSet<>(data.stringPropertyNames())) {
            if (key.startsWith(card + ".")) {
                answer.append(key.substring(card.length() + 1)).append('=').append(data.getProperty(key)).append("\r\n");
            }
        }
        answer.append(answer.length() > 0 ? "MESS_RETOUR=00&OK\r\n" : "MESS_RETOUR=10&Unknown card\r\n");
        return answer.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
