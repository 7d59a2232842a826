package ch.hin.cs.client.identity2;

/**
 * Used to transmit the result of an identity registration process.
 */
public class RegistrationResult {
    /**
     * Both fields are final, so a result never changes after construction.
     */
    private final RegistrationStatus status;
    private final String upgradeUrl;

    /**
     * Creates a new RegistrationResult instance for a status that does not refer to an upgrade url.
     *
     * @param status The status to use.
     */
    public RegistrationResult(RegistrationStatus status) {
        // The upgrade status is refused here so that it only comes through the URL constructor. A
        // null status is accepted.
        if (status == RegistrationStatus.IDENTITY_UPGRADE_NECESSARY) {
            throw new IllegalArgumentException("An identity upgrade URL must be provided");
        }

        this.status = status;
        this.upgradeUrl = null;
    }

    /**
     * Creates a new RegistrationResult instance that refers to an upgrade url.
     *
     * @param upgradeUrl The upgrade url to use.
     */
    public RegistrationResult(String upgradeUrl) {
        // The URL is not checked, so an upgrade result may still carry a null URL.
        this.status = RegistrationStatus.IDENTITY_UPGRADE_NECESSARY;
        this.upgradeUrl = upgradeUrl;
    }

    /**
     * Returns the registration status.
     *
     * @return The registration status.
     */
    public RegistrationStatus getStatus() {
        return status;
    }

    /**
     * Returns the identity upgrade URL or 'null' if there was no specific URL available.
     *
     * @return The upgrade URL or 'null'.
     */
    public String getUpgradeUrl() {
        return upgradeUrl;
    }
}
