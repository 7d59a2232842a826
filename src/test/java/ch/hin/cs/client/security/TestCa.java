package ch.hin.cs.client.security;

import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.security.impl.SeedGenerator;

import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * A small certificate authority for tests. User key stores are made as the registrar makes them:
 * key pair and PKCS#10 request from the code's CryptoProvider, the certificate signed here, the
 * store written through KeyStoreHandler and KeyStoreManager.
 */
public final class TestCa {

    private static final AtomicLong serials = new AtomicLong(System.currentTimeMillis());

    private final KeyPair keys = rsa();
    private final X509Certificate certificate = issue("CN=Test CA", keys.getPublic());

    public String userStore(Path dir, String login, String passphrase) throws Exception {
        CryptoProvider crypto = SecurityFactory.createCertificateFactory();
        KeyPair pair = crypto.generateKeyPair(new SeedGenerator().generateRandomBytes(32));
        JcaPKCS10CertificationRequest request = new JcaPKCS10CertificationRequest(
                crypto.createKeyData(pair.getPublic(), pair.getPrivate(), new SubjectDetails()).getKeyBytes());
        if (!request.isSignatureValid(new JcaContentVerifierProviderBuilder().build(request.getPublicKey()))) {
            throw new IllegalStateException("The request is not signed with its key");
        }
        X509Certificate cert = crypto.parseCertificate(
                issue("CN=" + login + ",OU=Member", request.getPublicKey()).getEncoded());
        KeyStoreHandler store = SecurityFactory.createKeyStoreAccess();
        store.setEntry(cert, pair.getPrivate(), passphrase.toCharArray());
        String path = dir.resolve(login + ".hin").toString();
        SecurityFactory.createKeyStoreFileOps().exportKeyStore(store, path, passphrase.toCharArray());
        return path;
    }

    /** A JKS trust store holding this CA, as truststore.path expects. */
    public String trustStore(Path dir, String password) throws Exception {
        KeyStore jks = KeyStore.getInstance("JKS");
        jks.load(null, null);
        jks.setCertificateEntry("ca", certificate);
        Path path = dir.resolve("truststore.jks");
        try (OutputStream out = Files.newOutputStream(path)) {
            jks.store(out, password.toCharArray());
        }
        return path.toString();
    }

    /** A TLS server with a certificate of this CA that trusts the clients of this CA. */
    public SSLContext serverContext() throws Exception {
        KeyPair pair = rsa();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", pair.getPrivate(), new char[0],
                new X509Certificate[] { issue("CN=localhost", pair.getPublic()), certificate });
        store.setCertificateEntry("ca", certificate);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[0]);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    private X509Certificate issue(String subject, PublicKey key) {
        try {
            Date now = new Date();
            X500Name issuer = new X500Name(certificate == null ? subject : certificate.getSubjectX500Principal().getName());
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(issuer,
                    BigInteger.valueOf(serials.incrementAndGet()), new Date(now.getTime() - 60000),
                    new Date(now.getTime() + 86400000L), new X500Name(subject), key)
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(certificate == null))
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair rsa() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
