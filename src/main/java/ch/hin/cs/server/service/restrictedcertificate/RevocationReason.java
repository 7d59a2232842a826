/*
 * Three revocation reasons; the comma after the last constant is legal Java.
 */
package ch.hin.cs.server.service.restrictedcertificate;

public enum RevocationReason {
    AFFILIATION_CHANGED,
    CERTIFICATE_EXPIRATION,
    KEY_COMPROMISE,
}
