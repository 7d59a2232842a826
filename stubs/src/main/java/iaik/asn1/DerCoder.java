// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

/**
 * DER decoding through BouncyCastle.
 */
public final class DerCoder {

    private DerCoder() {
    }

    public static ASN1Object decode(final byte[] encoded) throws CodingException {
        try {
            return new ASN1Object(ASN1Primitive.fromByteArray(encoded));
        }
        catch (final IOException | RuntimeException e) {
            throw new CodingException("Cannot decode DER data", e);
        }
    }
}
