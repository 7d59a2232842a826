/*
 * Declares restricted-certificate operations: authenticating an account and reading validity as a
 * RestrictedCertificateStatus, creating a certificate from bytes to encrypt, and activating or
 * revoking a certificate by account id.
 */
package ch.hin.cs.server.service.restrictedcertificate;

public interface RestrictedCertificateService {
    RestrictedCertificateStatus authenticate(String accountId);

    RestrictedCertificateStatus getCertificateValidityStatus();

    byte[] createCertificate(byte[] bytesToEncrypt);

    void activateClientCertificate(String accountId, RevocationReason reason);

    /**
     * Unlike activateClientCertificate, revokeTemporaryCertificate takes no RevocationReason.
     */
    void revokeTemporaryCertificate(String accountId);
}
