// Stands in for the remote platform's identity web service (not part of the client).
package ch.hin.cs.stub.platform;

import ch.hin.cs.server.service.identity.ApplicationFault;
import ch.hin.cs.server.service.identity.IdentityServiceJAXWSClient;
import ch.hin.cs.server.service.identity.LoginDataAlreadyUsedFault;
import ch.hin.cs.server.service.identity.LoginDataExpiredFault;
import ch.hin.cs.server.service.identity.SystemFault;
import ch.hin.cs.server.service.identity.ValidationFault;
import ch.hin.cs.server.service.identity.hardness.IdHardnessCode;

import java.security.GeneralSecurityException;

import javax.jws.WebService;

/**
 * Checks registration credentials (login and hashed initial password) against the configured accounts.
 */
@WebService(endpointInterface = "ch.hin.cs.server.service.identity.IdentityServiceJAXWSClient",
        targetNamespace = "http://identity.service.server.cs.hin.ch/",
        serviceName = "IdentityServiceWSService", portName = "IdentityServiceWSPort")
public class IdentityServiceStub implements IdentityServiceJAXWSClient {

    private final PlatformState state;

    IdentityServiceStub(PlatformState state) {
        this.state = state;
    }

    @Override
    public void validateInitialRegistrationCredentials(String login, String hash)
            throws LoginDataAlreadyUsedFault, LoginDataExpiredFault, SystemFault, ValidationFault {
        validateInitialRegistrationCredentialsWithIdentityUpgrade(login, hash);
    }

    /**
     * Null when accepted, or the account's upgrade URL.
     */
    @Override
    public String validateInitialRegistrationCredentialsWithIdentityUpgrade(String login, String hash)
            throws LoginDataAlreadyUsedFault, LoginDataExpiredFault, SystemFault, ValidationFault {
        PlatformState.Account account;
        try {
            account = state.login(login, hash);
        } catch (GeneralSecurityException e) {
            throw new SystemFault(e.getMessage());
        }
        if (account == null) {
            throw new ValidationFault("Unknown login or initial password: " + login);
        }
        if (account.is("expired")) {
            throw new LoginDataExpiredFault("The initial password of " + login + " has expired");
        }
        if (account.used) {
            throw new LoginDataAlreadyUsedFault("The initial password of " + login + " is already used");
        }
        return account.upgrade;
    }

    @Override
    public IdHardnessCode getIdHarnessCode(String login) throws ApplicationFault {
        if (state.getAccount(login) == null) {
            throw new ApplicationFault("Unknown login: " + login);
        }
        return IdHardnessCode.BASIC;
    }
}
