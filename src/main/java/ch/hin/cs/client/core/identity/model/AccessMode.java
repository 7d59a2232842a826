package ch.hin.cs.client.core.identity.model;

/**
 * How the platform lets the identity's certificate be used.
 */
public enum AccessMode {
    OK, INACTIVE, HIN_CLIENT_INACTIVE
}
