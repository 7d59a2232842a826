// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * An object identifier; the constants are the subject name attribute types.
 */
public final class ObjectID {

    public static final ObjectID commonName = new ObjectID(BCStyle.CN);
    public static final ObjectID country = new ObjectID(BCStyle.C);
    public static final ObjectID emailAddress = new ObjectID(BCStyle.EmailAddress);
    public static final ObjectID locality = new ObjectID(BCStyle.L);
    public static final ObjectID organization = new ObjectID(BCStyle.O);
    public static final ObjectID organizationalUnit = new ObjectID(BCStyle.OU);
    public static final ObjectID serialNumber = new ObjectID(BCStyle.SERIALNUMBER);

    private final ASN1ObjectIdentifier oid;

    private ObjectID(final ASN1ObjectIdentifier oid) {
        this.oid = oid;
    }

    public ASN1ObjectIdentifier toASN1ObjectIdentifier() {
        return oid;
    }

    @Override
    public String toString() {
        return oid.getId();
    }
}
