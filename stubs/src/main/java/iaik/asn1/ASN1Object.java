// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;

/**
 * A decoded ASN.1 value, as returned by {@link DerCoder#decode(byte[])}.
 */
public final class ASN1Object {

    private final ASN1Primitive primitive;

    ASN1Object(final ASN1Primitive primitive) {
        this.primitive = primitive;
    }

    /**
     * The Java value: the text of a string type, else the BouncyCastle primitive.
     */
    public Object getValue() {
        if (primitive instanceof ASN1String) {
            return ((ASN1String) primitive).getString();
        }
        return primitive;
    }
}
