// Stands in for the remote platform's account and certificate records (not part of the client).
package ch.hin.cs.stub.platform;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;

/**
 * The accounts given in the settings and every certificate the CA issued, with its owner and state.
 * Kept in memory for the life of the process.
 */
class PlatformState {

    private static final Logger logger = Logger.getLogger(PlatformState.class);

    enum CertState { INACTIVE, ACTIVE, REVOKED }

    /**
     * {@code account.<login>.password} is the plain initial password; {@code account.<login>.state} is
     * one of ok (default), expired, used, user_inactive, client_inactive;
     * {@code account.<login>.upgrade} an optional upgrade URL.
     */
    static class Account {
        final String password;
        final String state;
        final String upgrade;
        boolean used;

        Account(String password, String state, String upgrade) {
            this.password = password;
            this.state = state;
            this.upgrade = upgrade;
            this.used = "used".equals(state);
        }

        boolean is(String state) {
            return state.equals(this.state);
        }
    }

    static class Issued {
        final String owner;
        final X509Certificate certificate;
        CertState state = CertState.INACTIVE;

        Issued(String owner, X509Certificate certificate) {
            this.owner = owner;
            this.certificate = certificate;
        }

        long daysLeft() {
            return (certificate.getNotAfter().getTime() - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
        }

        boolean isValid() {
            return state == CertState.ACTIVE && certificate.getNotAfter().getTime() > System.currentTimeMillis();
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<BigInteger, Issued> issued = new HashMap<>();
    private final StubCa ca;
    private final String organizationUnit;
    private final int days;

    PlatformState(Properties settings, StubCa ca) {
        this.ca = ca;
        this.organizationUnit = settings.getProperty("certificate.ou", "Personal");
        this.days = Integer.parseInt(settings.getProperty("certificate.days", "365"));
        for (String login : settings.getProperty("accounts", "").split("\\s*,\\s*")) {
            if (!login.isEmpty()) {
                String key = "account." + login + ".";
                accounts.put(login, new Account(settings.getProperty(key + "password", ""), settings.getProperty(key + "state", "ok"),
                        settings.getProperty(key + "upgrade")));
            }
        }
    }

    synchronized Account getAccount(String login) {
        return accounts.get(login);
    }

    /**
     * The account if the hash is its initial password hashed as the client hashes it:
     * Base64(SHA-256(login followed by password)); null otherwise.
     */
    synchronized Account login(String login, String hash) throws GeneralSecurityException {
        Account account = accounts.get(login);
        if (account == null || hash == null) {
            return null;
        }
        MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
        sha256.update(login.getBytes());
        String expected = Base64.getEncoder().encodeToString(sha256.digest(account.password.getBytes()));
        return expected.equals(hash) ? account : null;
    }

    /**
     * Signs a PKCS#10 request (its signature checked) for the owner; the certificate starts inactive.
     */
    Issued issue(String owner, byte[] request) throws Exception {
        PKCS10CertificationRequest csr = new PKCS10CertificationRequest(request);
        if (!csr.isSignatureValid(new JcaContentVerifierProviderBuilder().build(csr.getSubjectPublicKeyInfo()))) {
            throw new GeneralSecurityException("The signature of the certificate request is not valid");
        }
        return issue(owner, csr.getSubjectPublicKeyInfo());
    }

    synchronized Issued issue(String owner, SubjectPublicKeyInfo key) throws Exception {
        X500Name subject = new X500Name("O=Stand-in, OU=" + organizationUnit + ", CN=" + owner);
        Issued entry = new Issued(owner, ca.issueClientCertificate(subject, key, days));
        issued.put(entry.certificate.getSerialNumber(), entry);
        logger.info("Issued certificate " + entry.certificate.getSerialNumber().toString(16) + " to " + owner);
        return entry;
    }

    /**
     * The owner's certificate with the serial number in hex, or null.
     */
    synchronized Issued find(String owner, String serialHex) {
        try {
            Issued entry = issued.get(new BigInteger(serialHex, 16));
            return entry != null && entry.owner.equals(owner) ? entry : null;
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The record of a certificate this CA issued (the one a TLS peer showed), or null.
     */
    synchronized Issued find(X509Certificate certificate) throws GeneralSecurityException {
        Issued entry = issued.get(certificate.getSerialNumber());
        return entry != null && Arrays.equals(entry.certificate.getEncoded(), certificate.getEncoded()) ? entry : null;
    }

    synchronized boolean hasValid(String owner) {
        return issued.values().stream().anyMatch(entry -> entry.owner.equals(owner) && entry.isValid());
    }

    /**
     * Activates an inactive certificate and revokes the owner's other active ones.
     */
    synchronized boolean activate(Issued entry) {
        if (entry.state != CertState.INACTIVE) {
            return false;
        }
        issued.values().stream().filter(other -> other.owner.equals(entry.owner) && other.state == CertState.ACTIVE)
                .forEach(other -> other.state = CertState.REVOKED);
        entry.state = CertState.ACTIVE;
        logger.info("Activated certificate " + entry.certificate.getSerialNumber().toString(16) + " of " + entry.owner);
        return true;
    }

    /**
     * Revokes a certificate that was never activated.
     */
    synchronized boolean revokeInactive(Issued entry) {
        if (entry.state != CertState.INACTIVE) {
            return false;
        }
        entry.state = CertState.REVOKED;
        logger.info("Revoked certificate " + entry.certificate.getSerialNumber().toString(16) + " of " + entry.owner);
        return true;
    }
}
