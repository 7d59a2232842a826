// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * A distinguished name; RDNs keep the order in which they are added.
 */
public class Name {

    private final X500NameBuilder builder = new X500NameBuilder(BCStyle.INSTANCE);

    public void addRDN(final ObjectID type, final String value) {
        builder.addRDN(type.toASN1ObjectIdentifier(), value);
    }

    public X500Name toX500Name() {
        return builder.build();
    }

    @Override
    public String toString() {
        return toX500Name().toString();
    }
}
