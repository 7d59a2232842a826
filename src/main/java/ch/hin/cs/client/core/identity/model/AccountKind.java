package ch.hin.cs.client.core.identity.model;

/**
 * Validity of the identity's certificate as the platform reports it.
 */
public enum AccountKind {
    OK, EXPIRING, ALMOST_EXPIRED, EXPIRED, REVOKED
}
