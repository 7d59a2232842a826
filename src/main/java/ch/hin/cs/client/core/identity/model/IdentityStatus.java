package ch.hin.cs.client.core.identity.model;

/**
 * State of the identity's key store file; null while nothing is known against it.
 */
public enum IdentityStatus {
    UNAVAILABLE
}
