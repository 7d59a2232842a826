// Stands in for the remote platform's certificate authority (not part of the client): a small CA on BouncyCastle.
package ch.hin.cs.stub.platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Keeps its key in {@code ca.p12} of the output folder (made on the first start, reused later) and
 * writes {@code ca.pem} and the JKS trust store {@code truststore.jks} beside it. Serves TLS with a
 * server certificate for the configured host names, issued at each start.
 */
class StubCa {

    private static final Logger logger = Logger.getLogger(StubCa.class);
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final PrivateKey caKey;
    private final X509Certificate caCert;
    private final SSLContext serverContext;

    StubCa(File outDir, char[] password, String[] serverNames) throws Exception {
        outDir.mkdirs();
        File caStore = new File(outDir, "ca.p12");
        KeyStore store = KeyStore.getInstance("PKCS12");
        if (caStore.exists()) {
            try (FileInputStream in = new FileInputStream(caStore)) {
                store.load(in, password);
            }
            caKey = (PrivateKey) store.getKey("ca", password);
            caCert = (X509Certificate) store.getCertificate("ca");
        } else {
            KeyPair pair = newKeyPair();
            caKey = pair.getPrivate();
            X500Name name = new X500Name("O=Stand-in, CN=Platform Stand-in CA");
            X509v3CertificateBuilder builder = builder(name, name, keyInfo(pair.getPublic()), 3650)
                    .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                    .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
            caCert = sign(builder);
            store.load(null, null);
            store.setKeyEntry("ca", caKey, password, new Certificate[] {caCert});
            try (OutputStream out = new FileOutputStream(caStore)) {
                store.store(out, password);
            }
        }
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(caCert.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.write(new File(outDir, "ca.pem").toPath(), pem.getBytes(StandardCharsets.US_ASCII));
        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("ca", caCert);
        try (OutputStream out = new FileOutputStream(new File(outDir, "truststore.jks"))) {
            trust.store(out, password);
        }
        logger.info("CA " + caCert.getSubjectX500Principal() + " written to " + outDir);

        KeyPair serverPair = newKeyPair();
        List<GeneralName> names = new ArrayList<>();
        for (String serverName : serverNames) {
            String name = serverName.trim();
            names.add(new GeneralName(name.matches("[0-9.]+|.*:.*") ? GeneralName.iPAddress : GeneralName.dNSName, name));
        }
        X509Certificate serverCert = sign(builder(new X500Name("O=Stand-in, CN=" + serverNames[0].trim()), issuer(),
                keyInfo(serverPair.getPublic()), 365)
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment))
                .addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth))
                .addExtension(Extension.subjectAlternativeName, false, new GeneralNames(names.toArray(new GeneralName[0]))));
        KeyStore serverStore = KeyStore.getInstance("PKCS12");
        serverStore.load(null, null);
        serverStore.setKeyEntry("server", serverPair.getPrivate(), password, new Certificate[] {serverCert, caCert});
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(serverStore, password);
        TrustManagerFactory trusts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trusts.init(trust);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keys.getKeyManagers(), trusts.getTrustManagers(), random);
    }

    /**
     * The TLS context of the stand-in's servers; it trusts client certificates of this CA only.
     */
    SSLContext getServerContext() {
        return serverContext;
    }

    X509Certificate getCertificate() {
        return caCert;
    }

    KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048, random);
        return generator.generateKeyPair();
    }

    /**
     * Issues a client certificate (TLS client and mail) for the given key, valid for the given days.
     */
    X509Certificate issueClientCertificate(X500Name subject, SubjectPublicKeyInfo key, int days) throws Exception {
        return sign(builder(subject, issuer(), key, days)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
                .addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment))
                .addExtension(Extension.extendedKeyUsage, false,
                        new ExtendedKeyUsage(new KeyPurposeId[] {KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_emailProtection})));
    }

    static SubjectPublicKeyInfo keyInfo(PublicKey key) {
        return SubjectPublicKeyInfo.getInstance(key.getEncoded());
    }

    private X500Name issuer() {
        return X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded());
    }

    private X509v3CertificateBuilder builder(X500Name subject, X500Name issuer, SubjectPublicKeyInfo key, int days) {
        Date notBefore = new Date(System.currentTimeMillis() - 60_000);
        return new X509v3CertificateBuilder(issuer, new BigInteger(63, random), notBefore, new Date(notBefore.getTime() + days * DAY),
                subject, key);
    }

    private X509Certificate sign(X509v3CertificateBuilder builder) throws Exception {
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(caKey)));
    }
}
