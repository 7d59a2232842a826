package ch.hin.cs.server.service.certificate;

public interface CertificateService {

    void deactivate(String accountId, String username, String applicationName);

    CertificateState validate(String accountId, String username, String applicationName);

    /**
     * sign and getStatus take no username, unlike deactivate, validate and revoke.
     */
    byte[] sign(String accountId, String applicationName, byte[] bytesToSign);

    CertificateState getStatus(String accountId, String applicationName);

    void revoke(String accountId, String username, String applicationName);
}
