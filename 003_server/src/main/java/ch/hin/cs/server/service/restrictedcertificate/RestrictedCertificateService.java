package ch.hin.cs.server.service.restrictedcertificate;

public interface RestrictedCertificateService {
    RestrictedCertificateStatus getCertificateStatus(String accountId);

    RestrictedCertificateStatus getCurrentStatus();

    byte[] encrypt(byte[] bytesToEncrypt);

    void revoke(String accountId, RevocationReason reason);

    /**
     * Unlike revoke, suspend takes no RevocationReason.
     */
    void suspend(String accountId);
}
