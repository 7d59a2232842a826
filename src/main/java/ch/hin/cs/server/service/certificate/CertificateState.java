package ch.hin.cs.server.service.certificate;

/**
 * EXPIRED_EXISTS still has a stored certificate, while EXPIRED has none; only VALID_EXISTS means
 * neither expired nor revoked.
 */
public enum CertificateState {
    //Certificate exists and is not revoked or expired
    VALID_EXISTS,

    //Certificate exists but is revoked or expired
    EXPIRED_EXISTS,

    //The corresponding certificate does not exist anymore
    EXPIRED,

    //The issuance date of the certificate has not been reached yet
    NOT_VALID_YET,

    //The user is not active (is suspended or terminated)
    USER_INACTIVE,

    //The client is not active (is suspended or terminated)
    HIN_CLIENT_INACTIVE
}
