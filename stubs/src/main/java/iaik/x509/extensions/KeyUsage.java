// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.x509.extensions;

import iaik.asn1.CodingException;

import java.io.IOException;

import org.bouncycastle.asn1.x509.Extension;

/**
 * The X.509 key usage extension (critical, as RFC 5280 asks).
 * Bit i of the int is KeyUsage bit i of RFC 5280 (1 = digitalSignature, 2 = nonRepudiation,
 * 4 = keyEncipherment, ... 256 = decipherOnly); BouncyCastle numbers them from the high bit of
 * the first byte, so each bit is moved to its BouncyCastle mask.
 */
public class KeyUsage {

    private final int usage;

    public KeyUsage(final int usage) {
        this.usage = usage;
    }

    public Extension toExtension() throws CodingException {
        int mask = 0;
        for (int bit = 0; bit < 9; bit++) {
            if ((usage & (1 << bit)) != 0) {
                mask |= bit < 8 ? 0x80 >> bit : org.bouncycastle.asn1.x509.KeyUsage.decipherOnly;
            }
        }
        try {
            return Extension.create(Extension.keyUsage, true,
                    new org.bouncycastle.asn1.x509.KeyUsage(mask));
        }
        catch (final IOException e) {
            throw new CodingException("Cannot encode key usage", e);
        }
    }
}
