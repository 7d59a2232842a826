package ch.hin.cs.server.exception.identity;

import ch.hin.common.exception.ApplicationException;

/**
 * The initial registration credentials are unknown.
 */
public class ValidationFailedException extends ApplicationException {

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }
}
