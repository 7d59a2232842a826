package ch.hin.cs.server.exception.identity;

import ch.hin.common.exception.ApplicationException;

/**
 * The initial registration password was already used.
 */
public class AlreadyUsedLoginException extends ApplicationException {

    public AlreadyUsedLoginException(Throwable cause) {
        super(cause);
    }
}
