package ch.hin.cs.client.core.session;

/**
 * Creates a new {@link Session} for each accepted client connection.
 */
public interface SessionFactory {

    Session createSession();
}
