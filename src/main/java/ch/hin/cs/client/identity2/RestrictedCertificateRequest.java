package ch.hin.cs.client.identity2;

import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

public class RestrictedCertificateRequest {
    private ch.hin.cs.server.service.restrictedcertificate.RevocationReason certificate;

    /**
     * The RevocationReason reference is stored as given and sent with the activation.
     */
    public RestrictedCertificateRequest(RevocationReason stat) {
        this.certificate = stat;
    }

    public RevocationReason getCertificate() {
        return certificate;
    }
}
