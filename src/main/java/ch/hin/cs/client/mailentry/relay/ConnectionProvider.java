package ch.hin.cs.client.mailentry.relay;

import ch.hin.cs.client.core.session.ServerConnection;
import ch.hin.cs.client.core.session.account.ServerException;

import java.net.UnknownHostException;

/**
 * Creates a connection to a mail server.
 *
 */
public interface ConnectionProvider {
    /**
     * Implementations may open a new connection on every call. MailSession calls this at most once
     * per session.
     */
    ServerConnection createConnection() throws ServerException, UnknownHostException;
}
