// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.pkcs.pkcs10;

import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * A PKCS #10 certificate request, built and signed by BouncyCastle.
 */
public class CertificateRequest {

    private final PublicKey publicKey;
    private final Name subject;
    private Attribute[] attributes = new Attribute[0];
    private PKCS10CertificationRequest request;

    public CertificateRequest(final PublicKey publicKey, final Name subject) {
        this.publicKey = publicKey;
        this.subject = subject;
    }

    /**
     * Replaces all attributes.
     */
    public void setAttributes(final Attribute[] attributes) {
        this.attributes = attributes.clone();
    }

    public void sign(final AlgorithmID algorithm, final PrivateKey privateKey) throws SignatureException {
        final JcaPKCS10CertificationRequestBuilder builder =
                new JcaPKCS10CertificationRequestBuilder(subject.toX500Name(), publicKey);
        for (final Attribute attribute : attributes) {
            builder.addAttribute(attribute.toBc().getAttrType(), attribute.toBc().getAttributeValues());
        }
        try {
            request = builder.build(new JcaContentSignerBuilder(algorithm.getJcaName()).build(privateKey));
        }
        catch (final OperatorCreationException e) {
            throw new SignatureException("Cannot sign the certificate request", e);
        }
    }

    /**
     * The DER encoding of the signed request.
     */
    public byte[] toByteArray() {
        try {
            return request.getEncoded();
        }
        catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder();
        text.append("Subject: ").append(subject).append('\n');
        text.append("Public key: ").append(publicKey.getAlgorithm()).append('\n');
        for (final Attribute attribute : attributes) {
            text.append("Attribute: ").append(attribute.toBc().getAttrType()).append('\n');
        }
        if (request != null) {
            text.append("Signature algorithm: ").append(request.getSignatureAlgorithm().getAlgorithm()).append('\n');
        }
        return text.toString();
    }
}
