/*
 * Builds RSA key pairs and signed PKCS #10 certificate signing requests with the IAIK provider,
 * and parses encoded X.509 certificates. A caller gets a key pair from generateKeyPair, then
 * passes both keys and the subject details to createKeyData. createKeyData turns the subject into
 * a distinguished name, and buildRequest attaches a key usage extension request, signs the request
 * with the private key and wraps it as KeyData. The constructor first makes sure the IAIK provider
 * is registered, because the generator lookup asks for it by name.
 */
package ch.hin.cs.client.security.impl;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyData;
import ch.hin.cs.client.security.SubjectDetails;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.Name;
import iaik.pkcs.pkcs10.CertificateRequest;
import iaik.pkcs.pkcs9.ExtensionRequest;
import iaik.security.random.SecRandom;
import iaik.x509.extensions.KeyUsage;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 *  Default implementation of the {@link CryptoProvider} based on the IAIK
 *  provider.
 *
 */
public class CertificateRequestFactory implements CryptoProvider {

    /** Signature algorithm of the certificate request */
    private static final AlgorithmID SIGNATURE_ALGORITHM =
            AlgorithmID.sha1WithRSAEncryption;


    /**
     * Triggers ProviderInitializer's one-time registration, so the "IAIK" lookup in
     * generateKeyPair does not fail with NoSuchProviderException.
     */
    public CertificateRequestFactory() {

        // Ensure that the provider classes are loaded before executing any
        // code.
        ProviderInitializer.ensureLoaded();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public X509Certificate parseCertificate(final byte[] bytes) {

        // Null and empty input are caller errors, while malformed bytes come back below as an
        // unchecked ApplicationRuntimeException wrapping the CertificateException.
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("Invalid byte array!");
        }

        X509Certificate certificate = null;

        try {
            certificate = new iaik.x509.X509Certificate(bytes);
        }
        catch (final CertificateException e) {

            throw new ApplicationRuntimeException(e);
        }

        return certificate;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public KeyPair generateKeyPair(final byte[] seed) {

        // A null or empty seed is rejected with IllegalArgumentException before any provider work
        // starts.
        if (seed == null || seed.length == 0) {
            throw new IllegalArgumentException("Invalid seed");
        }

        // The IAIK default SecureRandom is seeded with the caller's bytes and then drives key
        // generation, so the seed feeds into the generated RSA key.
        final SecureRandom random = SecRandom.getDefault();

        random.setSeed(seed);

        KeyPair keyPair;
        try {
            // Either lookup failure means the IAIK provider or its RSA generator is absent, and
            // both are rethrown unchecked.
            final KeyPairGenerator generator =
                    KeyPairGenerator.getInstance("RSA", "IAIK");

            generator.initialize(2048, random);
            keyPair = generator.generateKeyPair();
        }
        catch (final NoSuchAlgorithmException e) {

            throw new ApplicationRuntimeException(e);
        }
        catch (final NoSuchProviderException e) {

            throw new ApplicationRuntimeException(e);
        }

        return keyPair;
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public KeyData createKeyData(final PublicKey publicKey,
            final PrivateKey privateKey, final SubjectDetails subject) {

        //
        // Assemble the certificate signing request
        //
        final Name subjectDN = new Name();

        // Each non-empty subject field becomes one RDN, in the order listed with the common name
        // first, so a subject with only a common name and a country gives a name with two RDNs.
        addSubjectAttribute(ObjectID.commonName, subject.getCommonName(), subjectDN);
        addSubjectAttribute(ObjectID.country, subject.getCountry(), subjectDN);
        addSubjectAttribute(ObjectID.emailAddress, subject.getEmailAddress(), subjectDN);
        addSubjectAttribute(ObjectID.locality, subject.getLocality(), subjectDN);
        addSubjectAttribute(ObjectID.organization, subject.getOrganization(), subjectDN);
        addSubjectAttribute(ObjectID.organizationalUnit, subject.getOrganizationalUnit(), subjectDN);
        addSubjectAttribute(ObjectID.serialNumber, subject.getSerialNumber(), subjectDN);

        return buildRequest(publicKey, privateKey, subjectDN);
    }


    /**
     * Adds one RDN of the given type only for a non-null, non-empty value, so a SubjectDetails
     * whose fields are all empty leaves the distinguished name empty.
     */
    private void addSubjectAttribute(final ObjectID fieldType,
            final String fieldValue, final Name name) {

        if (fieldValue != null && fieldValue.length() > 0) {
            name.addRDN(fieldType, fieldValue);
        }
    }


    /**
     * Attributes are set before signing because the PKCS #10 signature covers the request info,
     * which includes the subject, the public key and the attributes.
     */
    private KeyData buildRequest(final PublicKey publicKey,
            final PrivateKey privateKey, final Name subjectDN) {

        final CertificateRequest certRequest;
        try {
            certRequest = new CertificateRequest(publicKey, subjectDN);

            //
            // Set the key usage extension
            //
            final KeyUsage keyUsageExtension = new KeyUsage(3);

            // The PKCS #9 extension request carries only the key usage extension, and it becomes
            // the single attribute of the request.
            final ExtensionRequest extensionRequest = new ExtensionRequest();
            extensionRequest.addExtension(keyUsageExtension);

            final Attribute extensionRequestAttribute =
                    new Attribute(extensionRequest);

            final Attribute[] attributes = new Attribute[]{extensionRequestAttribute};

            certRequest.setAttributes(attributes);

            //
            // Sign the certificate request
            //
            certRequest.sign(SIGNATURE_ALGORITHM, privateKey);
        }
        catch (final GeneralSecurityException e) {
            // Checked IAIK encoding and signing failures are rethrown as the unchecked
            // ApplicationRuntimeException, so createKeyData declares no checked exceptions.
            throw new ApplicationRuntimeException(e);
        }
        catch (final CodingException e) {
            throw new ApplicationRuntimeException(e);
        }

        // Only the signed request leaves this class, as KeyData whose bytes are the encoded
        // request.
        return new CertificateRequestWrapper(certRequest);
    }

}
