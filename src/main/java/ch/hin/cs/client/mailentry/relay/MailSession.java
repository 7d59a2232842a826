package ch.hin.cs.client.mailentry.relay;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import ch.hin.cs.client.core.session.AccessCheck;
import ch.hin.cs.client.core.session.ServerConnection;
import ch.hin.cs.client.core.session.Session;
import ch.hin.cs.client.core.session.account.ProtocolException;
import ch.hin.cs.client.core.session.account.ServerException;

import org.apache.log4j.Logger;

/**
 * Manages the communication between a mail client and a mail server.
 * <ul>
 * <li>Opens two {@link StreamPump StreamPumps}, one for each direction.
 * <li>Implements the {@link Session Session} interface.
 * </ul>
 *
 */
public class MailSession implements Session {

    private static final Logger logger = Logger.getLogger(MailSession.class);

    private ConnectionProvider connectionProvider;
    private ServerConnection clientConnection;
    private ServerConnection serverConnection;
    private AccessCheck sessionListener;
    private Executor executor;

    private ErrorResponder errorSender;

    public MailSession(ConnectionProvider connectionProvider, Executor executor, AccessCheck sessionListener,
            ErrorResponder errorSender) {
        this.connectionProvider = connectionProvider;
        this.executor = executor;
        this.sessionListener = sessionListener;
        this.errorSender = errorSender;
    }

    @Override
    public void setClientConnection(ServerConnection clientConnection) {
        this.clientConnection = clientConnection;
    }

    /*
     * (non-Javadoc)
     * @see ch.hin.cs.client.core.session.Session#run()
     */
    @Override
    public void run() {
        // The streams stay null until they are opened, so reportFailure can tell how far setup
        // got. Both connections are closed in finally, whatever the outcome.
        BufferedInputStream clientIn = null;
        InputStream serverIn = null;
        BufferedOutputStream serverOut = null;
        OutputStream clientOut = null;

        boolean serverConnected = false;

        logger.info("Connecting to Mail Entry Server");

        try {
            clientIn = new BufferedInputStream(clientConnection.getInputStream());
            clientOut = clientConnection.getOutputStream();

            serverIn = openServerInput();
            serverOut = new BufferedOutputStream(openServerOutput());
            // This is set only once both server streams are open. After this point, failures are
            // only logged and no error reply is sent to the client.
            serverConnected = true;

            FutureTask<StreamPump> clientInFuture = startStreamPump(clientIn, serverOut); // client to server
            FutureTask<StreamPump> clientOutFuture = startStreamPump(serverIn, clientOut); // server to client

            // get() blocks until each pump reaches end of input. The session thread therefore
            // stays busy for the whole relay, and each pump's streams are closed only after that
            // pump finished.
            clientInFuture.get().close();
            clientOutFuture.get().close();

        } catch (ProtocolException exc) {
            // ProtocolException passes false. Every other exception, including
            // InterruptedException and ExecutionException from get(), passes true.
            reportFailure(exc, clientIn, clientOut, serverConnected, false);

        } catch (Exception exc) {
            reportFailure(exc, clientIn, clientOut, serverConnected, true);

        } finally {
            if (serverConnection != null) {
                serverConnection.close();
            }
            if (clientConnection != null) {
                clientConnection.close();
            }
        }
    }

    /**
     * An error reply goes out only when server setup failed and both client streams exist. A
     * failure while sending that reply is logged at debug level and then dropped.
     */
    private void reportFailure(Exception exc, BufferedInputStream clientIn, OutputStream clientOut,
            boolean serverConnected, boolean logAsError) {
        if (logAsError) {
            logger.error(exc.getMessage(), exc);
        } else {
            logger.info(exc.getMessage());
        }
        // only send an error to the client if the connection to the server could not be established
        if (!serverConnected && clientIn != null && clientOut != null) {
            String protocolErrorMessage = exc.getLocalizedMessage();
            try {
                errorSender.respond(clientIn, clientOut, protocolErrorMessage);
            } catch (IOException exception) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Could not send the error message to the mail client", exception);
                }
            }
        }
    }

    /**
     * The input and output helpers both go through connectServer. That method creates the
     * connection once, so both streams belong to the same server connection.
     */
    private InputStream openServerInput() throws ServerException, IOException {
        return connectServer().getInputStream();
    }

    private OutputStream openServerOutput() throws ServerException, IOException {
        return connectServer().getOutputStream();
    }

    /**
     * This is synchronized so concurrent callers cannot create two connections. The access check
     * runs on every call, before reuse, so it can still reject after a connection exists.
     */
    private synchronized ServerConnection connectServer() throws ServerException, UnknownHostException {
        if (sessionListener != null) {
            sessionListener.check();
        }
        if (serverConnection == null) {
            serverConnection = connectionProvider.createConnection();
        }
        return serverConnection;
    }

    /**
     * Creates a {@link StreamPump StreamPump} to push data from an input stream to an output stream and runs it
     * on the executor.
     *
     * @param source the {@link InputStream InputStream} to read data from
     * @param sink the {@link OutputStream OutputStream} to push data to
     * @return a new {@link FutureTask FutureTask} wrapping a {@link StreamPump StreamPump}
     */
    protected FutureTask<StreamPump> startStreamPump(InputStream source, OutputStream sink) {
        // The pump itself is the task's result, so run() can close its streams once get() returns.
        StreamPump pump = new StreamPump(source, sink);
        FutureTask<StreamPump> future = new FutureTask<StreamPump>(pump, pump);
        executor.execute(future);
        return future;
    }

}
