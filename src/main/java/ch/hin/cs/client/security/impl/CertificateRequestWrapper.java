package ch.hin.cs.client.security.impl;

import ch.hin.cs.client.security.KeyData;

import iaik.pkcs.pkcs10.CertificateRequest;

/**
 *  Wraps the IAIK implementation of PKCS #10 <code>CertificateRequest</code>
 *  instances.
 *
 */
public class CertificateRequestWrapper implements KeyData {

    private final CertificateRequest request;


    /**
     * Initializes a new object with the given <code>request</code>.
     */
    public CertificateRequestWrapper(final CertificateRequest request) {
        // The request is kept as given and is expected to be signed already, as in buildRequest.
        this.request = request;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public byte[] getKeyBytes() {

        // These bytes are the encoded PKCS #10 request, including its signature.
        return request.toByteArray();
    }


    @Override
    public String toString() {

        return request.toString();
    }

}
