package ch.hin.cs.client.security;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;

public interface CryptoProvider {

    /**
     * parseCertificate takes encoded bytes, and createKeyData combines the keys with subject
     * details.
     */
    X509Certificate parseCertificate(byte[] certificate);

    KeyPair generateKeyPair(byte[] seed);

    KeyData createKeyData(PublicKey publicKey, PrivateKey privateKey, SubjectDetails subjectDetails);
}
