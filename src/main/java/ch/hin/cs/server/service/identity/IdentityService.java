package ch.hin.cs.server.service.identity;

public interface IdentityService {

    /**
     * Returns null when the registration credentials are accepted, else the identity upgrade URL.
     */
    String validateCredentialsWithIdentityUpgrade(String accountId, String hpc);
}
