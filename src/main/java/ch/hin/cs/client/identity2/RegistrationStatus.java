package ch.hin.cs.client.identity2;

/**
 * This enumeration defines the possible status for registration steps, like a login or password check.
 */
public enum RegistrationStatus {
    /**
     * IDENTITY_UPGRADE_NECESSARY is only produced by the RegistrationResult constructor that takes
     * an upgrade URL.
     */
    CREDENTIALS_ACCEPTED, CREDENTIALS_UNKNOWN, CREDENTIALS_EXPIRED, PASSWORD_ALREADY_USED, IDENTITY_UPGRADE_NECESSARY;
}
