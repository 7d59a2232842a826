package ch.hin.cs.client.proxy;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentException;
import ch.hin.cs.client.core.session.SecureConnection;
import ch.hin.cs.client.core.session.Session;
import ch.hin.cs.client.core.session.SessionFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import org.apache.log4j.Logger;

/**
 * Listens on the loopback port keyPrefix + ".port" and runs a new session from the factory for each
 * accepted connection on the server pool. The accept loop has its own thread, since the pools are
 * of fixed size.
 */
public class ProxySocketServer implements Component {

    private static final Logger logger = Logger.getLogger(ProxySocketServer.class);

    private final String name;
    private final SessionFactory sessionFactory;
    private final Executor serverPool;
    private final Configuration configuration;
    private final String keyPrefix;

    private ServerSocket serverSocket;
    private Thread acceptThread;

    public ProxySocketServer(String name, SessionFactory sessionFactory, Executor serverPool,
            Configuration configuration, String keyPrefix) {
        this.name = name;
        this.sessionFactory = sessionFactory;
        this.serverPool = serverPool;
        this.configuration = configuration;
        this.keyPrefix = keyPrefix;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public synchronized void start() throws ComponentException {
        if (serverSocket != null) {
            return;
        }
        int port = configuration.getInt(keyPrefix + ".port");
        try {
            serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new ComponentException(name + ": cannot listen on port " + port, e);
        }
        final ServerSocket listening = serverSocket;
        acceptThread = new Thread(() -> accept(listening), name);
        acceptThread.setDaemon(true);
        acceptThread.start();
        logger.info(name + " listening on " + listening.getLocalSocketAddress());
    }

    private void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            Socket socket;
            try {
                socket = listening.accept();
            } catch (IOException e) {
                if (!listening.isClosed()) {
                    logger.error(name + ": accept failed", e);
                }
                continue;
            }
            SecureConnection connection = new SecureConnection(socket, "client connection");
            try {
                Session session = sessionFactory.createSession();
                session.setClientConnection(connection);
                serverPool.execute(session);
            } catch (RejectedExecutionException e) {
                logger.error(name + ": no thread left for the connection", e);
                connection.close();
            }
        }
    }

    @Override
    public synchronized void stop() throws ComponentException {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
            // The port is free only once the accept thread has left accept, so a restart can bind it again.
            acceptThread.join();
        } catch (IOException e) {
            throw new ComponentException(name + ": cannot close the server socket", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            serverSocket = null;
        }
    }

    @Override
    public synchronized void restart() throws ComponentException {
        stop();
        start();
    }
}
