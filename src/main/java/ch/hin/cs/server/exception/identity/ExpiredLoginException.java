package ch.hin.cs.server.exception.identity;

import ch.hin.common.exception.ApplicationException;

/**
 * The initial registration credentials are expired.
 */
public class ExpiredLoginException extends ApplicationException {

    public ExpiredLoginException(Throwable cause) {
        super(cause);
    }
}
