package ch.hin.cs.server.service.restrictedcertificate;

public enum RestrictedCertificateStatus {
    //persoskey exists & is not about to expire or expired
    VALID,

    //persoskey will expire
    WILL_EXPIRE,
    //persoskey will expire soon
    WILL_EXPIRE_SOON,
    //persoskey is expired (and can not be used anymore by the user)
    EXPIRED,
    //persoskey has been deleted and must be rebuilt
    INVALID,
    /**
     * These share names with CertificateState values, but the two enums are separate types with no
     * automatic conversion.
     */
    USER_INACTIVE,
    HIN_CLIENT_INACTIVE
}
