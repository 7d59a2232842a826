package ch.hin.cs.client.core.session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * A {@link ServerConnection} over a socket (a TLS socket to a server, or an accepted client socket).
 */
public class SecureConnection implements ServerConnection {

    private static final Logger logger = Logger.getLogger(SecureConnection.class);

    private final Socket socket;
    private final String name;

    public SecureConnection(Socket socket, String name) {
        this.socket = socket;
        this.name = name;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            logger.debug("Could not close " + name, e);
        }
    }
}
