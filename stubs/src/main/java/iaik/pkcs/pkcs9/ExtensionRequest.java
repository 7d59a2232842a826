// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs9;

import iaik.asn1.CodingException;
import iaik.x509.extensions.KeyUsage;

import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;

/**
 * The extensions asked for in a certificate request.
 */
public class ExtensionRequest {

    private final ExtensionsGenerator generator = new ExtensionsGenerator();

    public void addExtension(final KeyUsage extension) throws CodingException {
        generator.addExtension(extension.toExtension());
    }

    public Extensions toExtensions() {
        return generator.generate();
    }
}
