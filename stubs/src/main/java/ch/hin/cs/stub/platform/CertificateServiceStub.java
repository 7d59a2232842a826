// Stands in for the remote platform's public certificate web service (not part of the client).
package ch.hin.cs.stub.platform;

import ch.hin.cs.server.service.certificate.ApplicationCertificateException;
import ch.hin.cs.server.service.certificate.CertificateServiceJAXWSClient;
import ch.hin.cs.server.service.certificate.SystemCertificateException;
import ch.hin.cs.server.service.certificate.status.InactiveCertificateStatus;

import java.security.GeneralSecurityException;

import javax.jws.WebService;

import org.apache.log4j.Logger;

/**
 * Issues, activates and revokes certificates for a registering account (login and hashed initial
 * password), and answers the status of a login's certificate by serial number (hex).
 */
@WebService(endpointInterface = "ch.hin.cs.server.service.certificate.CertificateServiceJAXWSClient",
        targetNamespace = "http://certificate.service.server.cs.example/",
        serviceName = "CertificateServiceWSService", portName = "CertificateServiceWSPort")
public class CertificateServiceStub implements CertificateServiceJAXWSClient {

    private static final Logger logger = Logger.getLogger(CertificateServiceStub.class);

    private final PlatformState state;

    CertificateServiceStub(PlatformState state) {
        this.state = state;
    }

    @Override
    public byte[] createCertificate(String login, String hash, byte[] request)
            throws ApplicationCertificateException, SystemCertificateException {
        registrant(login, hash);
        try {
            return state.issue(login, request).certificate.getEncoded();
        } catch (Exception e) {
            throw new ApplicationCertificateException("Cannot sign the certificate request: " + e.getMessage());
        }
    }

    /**
     * Activating uses up the initial password.
     */
    @Override
    public void activateClientCertificate(String login, String hash, String serial)
            throws ApplicationCertificateException, SystemCertificateException {
        PlatformState.Account account = registrant(login, hash);
        if (!state.activate(certificate(login, serial))) {
            throw new ApplicationCertificateException("Certificate " + serial + " is not waiting for activation");
        }
        account.used = true;
    }

    @Override
    public void revokeTemporaryCertificate(String login, String hash, String serial)
            throws ApplicationCertificateException, SystemCertificateException {
        registrant(login, hash);
        if (!state.revokeInactive(certificate(login, serial))) {
            throw new ApplicationCertificateException("Certificate " + serial + " is not a temporary certificate");
        }
    }

    @Override
    public InactiveCertificateStatus getInactiveCertificateStatus(String login, String serial) throws ApplicationCertificateException {
        return status(login, serial);
    }

    @Override
    public InactiveCertificateStatus authenticateInactiveCertificate(String login, String serial, String clientInfo)
            throws ApplicationCertificateException {
        logger.info("authenticateInactiveCertificate " + login + " " + serial + ": " + clientInfo);
        return status(login, serial);
    }

    private InactiveCertificateStatus status(String login, String serial) throws ApplicationCertificateException {
        PlatformState.Account account = state.getAccount(login);
        if (account == null) {
            throw new ApplicationCertificateException("Unknown login: " + login);
        }
        if (account.is("user_inactive")) {
            return InactiveCertificateStatus.USER_INACTIVE;
        }
        if (account.is("client_inactive")) {
            return InactiveCertificateStatus.HIN_CLIENT_INACTIVE;
        }
        PlatformState.Issued entry = state.find(login, serial);
        if (entry == null) {
            return InactiveCertificateStatus.EXPIRED;
        }
        if (entry.state == PlatformState.CertState.INACTIVE) {
            return InactiveCertificateStatus.NOT_VALID_YET;
        }
        return entry.isValid() || state.hasValid(login) ? InactiveCertificateStatus.VALID_EXISTS : InactiveCertificateStatus.EXPIRED_EXISTS;
    }

    private PlatformState.Account registrant(String login, String hash) throws ApplicationCertificateException, SystemCertificateException {
        PlatformState.Account account;
        try {
            account = state.login(login, hash);
        } catch (GeneralSecurityException e) {
            throw new SystemCertificateException(e.getMessage());
        }
        if (account == null || account.is("expired") || account.used) {
            throw new ApplicationCertificateException("The login data of " + login + " are not valid for registration");
        }
        return account;
    }

    private PlatformState.Issued certificate(String login, String serial) throws ApplicationCertificateException {
        PlatformState.Issued entry = state.find(login, serial);
        if (entry == null) {
            throw new ApplicationCertificateException("Unknown certificate " + serial + " of " + login);
        }
        return entry;
    }
}
