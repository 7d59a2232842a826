package ch.hin.cs.client.identity2;

import ch.hin.cs.server.service.restrictedcertificate.Certificate2;

public class RestrictedCertificateRequest {
    private ch.hin.cs.server.service.restrictedcertificate.Certificate2 certificate;

    /**
     * The Certificate2 reference is stored as given and handed back on revocation.
     */
    public RestrictedCertificateRequest(Certificate2 stat) {
        this.certificate = stat;
    }

    public Certificate2 getCertificate() {
        return certificate;
    }
}
