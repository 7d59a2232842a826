/*
 * Declares certificate operations scoped by account id and application name: creating a
 * certificate from bytes to sign, querying or authenticating an inactive certificate's
 * CertificateState, activating a client certificate and revoking a temporary one.
 */
package ch.hin.cs.server.service.certificate;

public interface CertificateService {

    void activateClientCertificate2(String accountId, String username, String applicationName);

    CertificateState authenticateInactiveCertificate2(String accountId, String username, String applicationName);

    /**
     * createCertificate2 and getInactiveCertificateStatus2 take no username, unlike the other three.
     */
    byte[] createCertificate2(String accountId, String applicationName, byte[] bytesToSign);

    CertificateState getInactiveCertificateStatus2(String accountId, String applicationName);

    void revokeTemporaryCertificate2(String accountId, String username, String applicationName);
}
