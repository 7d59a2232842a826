// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

/**
 * Checked error of ASN.1 encoding or decoding.
 */
public class CodingException extends Exception {

    private static final long serialVersionUID = 1L;

    public CodingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
