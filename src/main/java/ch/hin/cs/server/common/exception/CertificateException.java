/*
 * Wraps an underlying cause in a ServerException subtype; a cause is required.
 */
package ch.hin.cs.server.common.exception;

public class CertificateException extends ServerException  {

    public CertificateException(Throwable cause) {
        super(cause);
    }
}
