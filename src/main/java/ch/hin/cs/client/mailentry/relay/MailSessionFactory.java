/*
 * Produces a new MailSession on each call, sharing one connection provider, executor, access check
 * and error responder across all the sessions it creates.
 */
package ch.hin.cs.client.mailentry.relay;

import java.util.concurrent.Executor;

import ch.hin.cs.client.core.session.AccessCheck;
import ch.hin.cs.client.core.session.Session;
import ch.hin.cs.client.core.session.SessionFactory;

/**
 * Factory for {@link MailSession MailSession}.
 *
 */
public class MailSessionFactory implements SessionFactory {

    private ConnectionProvider connectionProvider;
    private AccessCheck sessionListener;
    private Executor executor;

    private ErrorResponder errorSender;

    public MailSessionFactory(ConnectionProvider connectionProvider, Executor executor, AccessCheck sessionListener,
            ErrorResponder errorSender) {
        this.connectionProvider = connectionProvider;
        this.executor = executor;
        this.sessionListener = sessionListener;
        this.errorSender = errorSender;
    }

    /*
     * (non-Javadoc)
     * @see ch.hin.cs.client.core.session.SessionFactory#createSession()
     */
    @Override
    public Session createSession() {
        // Each session gets its own state, since MailSession keeps its client and server
        // connections per instance; only the collaborators passed in here are shared.
        return new MailSession(connectionProvider, executor, sessionListener, errorSender);
    }
}
