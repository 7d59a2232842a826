// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.asn1.structures;

import iaik.pkcs.pkcs9.ExtensionRequest;

import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;

/**
 * A PKCS #10 request attribute.
 */
public class Attribute {

    private final org.bouncycastle.asn1.pkcs.Attribute attribute;

    /**
     * The PKCS #9 extensionRequest attribute carrying the given extensions.
     */
    public Attribute(final ExtensionRequest extensionRequest) {
        attribute = new org.bouncycastle.asn1.pkcs.Attribute(
                PKCSObjectIdentifiers.pkcs_9_at_extensionRequest,
                new DERSet(extensionRequest.toExtensions()));
    }

    public org.bouncycastle.asn1.pkcs.Attribute toBc() {
        return attribute;
    }
}
