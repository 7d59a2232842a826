package ch.hin.cs.client.core.session;

/**
 * One client connection handled on a pool thread; {@link #run()} serves it until it ends.
 */
public interface Session extends Runnable {

    void setClientConnection(ServerConnection clientConnection);
}
