/*
 * Asks the server whether the logged-in identity's certificate is still usable, records the answer
 * in the registry and returns it as a boolean. The call only proceeds when someone is
 * authenticated and the given login is the active one. It then reads the active identity's serial
 * number, builds a client information string and queries the validity service. The status goes to
 * the inherited updateStatus, which sets account kind, access mode and here also last login,
 * before being reduced to true or false.
 */
package ch.hin.cs.client.identity2;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.NotificationException;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.upgrade.error.UpgradeException;
import ch.hin.cs.client.upgrade.error.VersionDownloadException;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.certificate.CertificateValidityStatus;

import java.text.MessageFormat;
import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * This class is responsible for checking the status of an existing certificate
 * and updating the registered identity if possible.
 */
public class CertificateStatusChecker extends IdentityStatusUpdater {

    private static final Logger logger = Logger.getLogger(CertificateStatusChecker.class);

    private Authenticator       authenticator;
    /**
     * Kept here as well because the superclass's registry field is private.
     */
    private IdentityRegistry identityRegistry;
    private CertificateValidityChecker   certificateStatusService;
    private ConfigurationService     configurationService;

    public CertificateStatusChecker(Authenticator authenticator,
            IdentityRegistry identityRegistry,
            CertificateValidityChecker certificateStatusService,
            ConfigurationService configurationService) {
        // The superclass rejects a null registry, so it is not checked again here.
        super(identityRegistry);

        if (authenticator == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }

        if (certificateStatusService == null) {
            throw new IllegalArgumentException("The CertificateStatusServiceFacade must not be 'null'!");
        }

        if (configurationService == null) {
            throw new IllegalArgumentException("The ClientVersion must not be 'null'!");
        }

        this.authenticator = authenticator;
        this.identityRegistry = identityRegistry;
        this.certificateStatusService = certificateStatusService;
        this.configurationService = configurationService;
    }

    /**
     * Server-side failures come out as VersionDownloadException, a missing login and connection
     * failures as UpgradeException.
     */
    public boolean checkCertificateStatus(String loginName) throws UpgradeException {
        logger.info(MessageFormat.format("Check whether the identity with the login name {0} is logged in.", loginName));

        // An unauthenticated client fails before any server call is made.
        if (authenticator.isAuthenticated() == false) {
            throw new UpgradeException("No identity is logged in!");
        }

        // Requiring the given login to be the active one ensures the active identity read next is
        // the one asked about. A null loginName throws NullPointerException here.
        if (loginName.equals(identityRegistry.getActiveLoginName()) == false) {
            throw new UpgradeException(MessageFormat.format("The identity with the login name {0} is not logged in!",
                                                            loginName));
        }

        logger.info("Determine the certificate serial number for the active identity.");

        Identity identity = identityRegistry.getActiveIdentity();
        String certificateSerialNumber = identity.getCertificateSerialNumber();

        logger.info("Check the active identity's certificate status.");

        // Example: ClientVersion={<configured value>} JRE={<java.version>} OS={<os.name>}
        // OSArchitecture={<os.arch>} OSVersion={<os.version>}.
        String authenticationInformation = getClientInformation();
        CertificateValidityStatus certificateStatus = fetchCertificateStatus(loginName, certificateSerialNumber, authenticationInformation);

        logger.info("Update the active identity's certificate status.");

        updateStatus(loginName, certificateStatus);

        // The boolean and the stored status can differ: WILL_EXPIRE_SOON returns false although
        // updateIdentityDetails still records a login for it.
        return isStatusValid(certificateStatus);
    }

    private CertificateValidityStatus fetchCertificateStatus(String loginName, String certificateSerialNumber, String authenticationInformation)
            throws VersionDownloadException, UpgradeException {

        CertificateValidityStatus certificateStatus = null;

        try {
            logger.info(MessageFormat.format("Executing authenticate with loginName={0}, certificateSerialNumber={1} and authenticationInformation={2}...",
                                             loginName, certificateSerialNumber, authenticationInformation));

            certificateStatus = certificateStatusService.getCertificateValidityForInactive(loginName, certificateSerialNumber, authenticationInformation);
        } catch (ApplicationException e) {
            logger.error("Caught an ApplicationException in authenticate!", e);
            throw new VersionDownloadException("An application exception occurred on the server, when trying to get the certificate status!",
                                               e);
        } catch (NotificationException e) {
            logger.error("Caught a SystemException in authenticate!", e);
            throw new UpgradeException("Could not connect to the server to get the certificate status!", e);
        } catch (RuntimeException e) {
            logger.error("Caught a RuntimeException in authenticate!", e);
            throw e;
        } catch (Error e) {
            logger.error("Caught an Error in authenticate!", e);
            throw e;
        }

        return certificateStatus;
    }

    /**
     * A missing system property is appended as null, so the string keeps its fixed layout.
     */
    private String getClientInformation() {
        StringBuilder builder = new StringBuilder();
        builder.append("ClientVersion={");
        builder.append(configurationService.getValue());

        builder.append("} JRE={");
        builder.append(System.getProperty("java.version"));

        builder.append("} OS={");
        builder.append(System.getProperty("os.name"));

        builder.append("} OSArchitecture={");
        builder.append(System.getProperty("os.arch"));

        builder.append("} OSVersion={");
        builder.append(System.getProperty("os.version"));
        builder.append("}");

        return builder.toString();
    }

    /**
     * Only VALID and WILL_EXPIRE count as usable; every other status, including WILL_EXPIRE_SOON,
     * gives false.
     */
    private boolean isStatusValid(CertificateValidityStatus certificateStatus) {
        boolean valid = false;

        switch (certificateStatus) {
            case VALID:
            case WILL_EXPIRE: {
                valid = true;

                break;
            }

            default: {
                valid = false;

                break;
            }
        }

        return valid;
    }

    @Override
    protected void updateIdentityDetails(Identity i, CertificateValidityStatus certificateStatus) {
        switch (certificateStatus) {
            case VALID:
            case WILL_EXPIRE:
            case WILL_EXPIRE_SOON: {
                logger.info("Updating lastlogin for status " + certificateStatus);
                i.setLastLogin(Calendar.getInstance());
                break;
            }
            default: {
                logger.info("Not updating lastlogin for status " + certificateStatus);
            }
        }
    }

}
