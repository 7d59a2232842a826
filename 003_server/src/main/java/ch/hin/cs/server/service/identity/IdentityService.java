package ch.hin.cs.server.service.identity;

public interface IdentityService {

    /**
     * Maps an account and hpc value to a single identity string.
     */
    String resolveIdentity(String accountId, String hpc);
}
