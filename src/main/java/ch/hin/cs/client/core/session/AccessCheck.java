package ch.hin.cs.client.core.session;

/**
 * Decides whether a secure connection may be opened now.
 */
public interface AccessCheck {

    void check() throws AccessDeniedException;
}
