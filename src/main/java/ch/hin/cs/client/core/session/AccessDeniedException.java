package ch.hin.cs.client.core.session;

import ch.hin.cs.client.core.session.account.ServerException;

public class AccessDeniedException extends ServerException {

    private static final long serialVersionUID = 1L;

    public AccessDeniedException(String message) {
        super(message);
    }
}
