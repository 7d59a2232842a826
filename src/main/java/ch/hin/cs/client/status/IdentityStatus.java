/*
 * Per-identity statuses that StatusProvider.getIdentityStatus picks for display and notification.
 */
package ch.hin.cs.client.status;

public enum IdentityStatus {
    ACTIVE, AUTHENTICATED, CERT_ALMOST_EXPIRED, CERT_EXPIRED, CERT_EXPIRES, CERT_REVOKED, KEYSTORE_UNAVAILABLE, USER_INACTIVE, HIN_CLIENT_INACTIVE, REGISTERED;
}
