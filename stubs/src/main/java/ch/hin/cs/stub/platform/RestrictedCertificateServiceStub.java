// Stands in for the remote platform's restricted certificate web service (not part of the client).
package ch.hin.cs.stub.platform;

import ch.hin.cs.server.service.restrictedcertificate.ApplicationFault;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceJAXWSClient;
import ch.hin.cs.server.service.restrictedcertificate.SystemFault;
import ch.hin.cs.server.service.restrictedcertificate.types.CertificateValidityStatus;
import ch.hin.cs.server.service.restrictedcertificate.types.RenewReason;

import com.sun.net.httpserver.HttpsExchange;

import java.security.cert.X509Certificate;

import javax.annotation.Resource;
import javax.jws.WebService;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.xml.ws.WebServiceContext;

import org.apache.log4j.Logger;

/**
 * Knows the caller from the TLS client certificate (over HTTPS); without one, or with one that is
 * not active, the status is INVALID and the other operations fail.
 */
@WebService(endpointInterface = "ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateServiceJAXWSClient",
        targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/",
        serviceName = "RestrictedCertificateServiceWSService", portName = "RestrictedCertificateServiceWSPort")
public class RestrictedCertificateServiceStub implements RestrictedCertificateServiceJAXWSClient {

    private static final Logger logger = Logger.getLogger(RestrictedCertificateServiceStub.class);

    private final PlatformState state;

    @Resource
    private WebServiceContext context;

    RestrictedCertificateServiceStub(PlatformState state) {
        this.state = state;
    }

    @Override
    public CertificateValidityStatus authenticate(String clientInfo) throws SystemFault {
        logger.info("authenticate: " + clientInfo);
        return getCertificateValidityStatus();
    }

    @Override
    public CertificateValidityStatus getCertificateValidityStatus() throws SystemFault {
        PlatformState.Issued caller = caller();
        if (caller == null || caller.state != PlatformState.CertState.ACTIVE) {
            return CertificateValidityStatus.INVALID;
        }
        PlatformState.Account account = state.getAccount(caller.owner);
        if (account != null && account.is("user_inactive")) {
            return CertificateValidityStatus.USER_INACTIVE;
        }
        if (account != null && account.is("client_inactive")) {
            return CertificateValidityStatus.HIN_CLIENT_INACTIVE;
        }
        long days = caller.daysLeft();
        return days < 0 ? CertificateValidityStatus.EXPIRED : days < 14 ? CertificateValidityStatus.WILL_EXPIRE_SOON
                : days < 30 ? CertificateValidityStatus.WILL_EXPIRE : CertificateValidityStatus.VALID;
    }

    @Override
    public byte[] createCertificate(byte[] request) throws ApplicationFault, SystemFault {
        PlatformState.Issued caller = activeCaller();
        try {
            return state.issue(caller.owner, request).certificate.getEncoded();
        } catch (Exception e) {
            throw new ApplicationFault("Cannot sign the certificate request: " + e.getMessage());
        }
    }

    /**
     * Activates the caller's new certificate; the caller's old one is revoked with it.
     */
    @Override
    public void activateClientCertificate(String serial, RenewReason reason) throws ApplicationFault, SystemFault {
        PlatformState.Issued caller = activeCaller();
        logger.info("activateClientCertificate " + serial + " of " + caller.owner + ", reason " + reason);
        if (!state.activate(certificate(caller.owner, serial))) {
            throw new ApplicationFault("Certificate " + serial + " is not waiting for activation");
        }
    }

    @Override
    public void revokeTemporaryCertificate(String serial) throws ApplicationFault, SystemFault {
        PlatformState.Issued caller = activeCaller();
        if (!state.revokeInactive(certificate(caller.owner, serial))) {
            throw new ApplicationFault("Certificate " + serial + " is not a temporary certificate");
        }
    }

    private PlatformState.Issued certificate(String owner, String serial) throws ApplicationFault {
        PlatformState.Issued entry = state.find(owner, serial);
        if (entry == null) {
            throw new ApplicationFault("Unknown certificate " + serial + " of " + owner);
        }
        return entry;
    }

    private PlatformState.Issued activeCaller() throws ApplicationFault, SystemFault {
        PlatformState.Issued caller = caller();
        if (caller == null || !caller.isValid()) {
            throw new ApplicationFault("The caller has no active client certificate");
        }
        return caller;
    }

    private PlatformState.Issued caller() throws SystemFault {
        Object exchange = context.getMessageContext().get("com.sun.xml.ws.http.exchange");
        if (!(exchange instanceof HttpsExchange)) {
            return null;
        }
        try {
            return state.find((X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0]);
        } catch (SSLPeerUnverifiedException e) {
            return null;
        } catch (Exception e) {
            throw new SystemFault(e.getMessage());
        }
    }
}
