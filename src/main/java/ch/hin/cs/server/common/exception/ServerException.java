/*
 * Base type for the server's exceptions; hands the cause to BaseException's constructor.
 */
package ch.hin.cs.server.common.exception;

import ch.hin.common.exception.BaseException;

public class ServerException extends BaseException {

    public ServerException(Throwable cause) {
        super(cause);
    }
}
