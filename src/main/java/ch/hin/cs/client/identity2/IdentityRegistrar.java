package ch.hin.cs.client.identity2;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.SystemException;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.async.EventHandler;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyData;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.RandomSource;
import ch.hin.cs.client.upgrade.error.ServiceCallException;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;
import ch.hin.cs.server.exception.identity.AlreadyUsedLoginException;
import ch.hin.cs.server.exception.identity.ExpiredLoginException;
import ch.hin.cs.server.exception.identity.ValidationFailedException;
import ch.hin.cs.server.service.certificate.CertificateService;
import ch.hin.cs.server.service.identity.IdentityService;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Used to register new identities on the client.
 */
public class IdentityRegistrar extends AbstractIdentityManager<RegistrationCertificateRequest> {
    private static final Logger logger = Logger.getLogger(IdentityRegistrar.class);

    private AsyncRunner serviceCaller;
    private CertificateService certificateService;
    private IdentityService identityService;

    /**
     * Creates a new IdentityRegistrar instance.
     *
     * @param workingDirectory The working directory for the user.
     * @param cryptoProvider The cryptography service provider to use.
     * @param keyStoreManager The keyStore file manager to use.
     * @param identityManager The identity manager to use.
     * @param serviceCaller The ServiceCaller to use for asynchronous service calls.
     * @param certificateService The remote service to interact with.
     * @param identityService The remote service to query identity information from.
     * @param randomSource An instance for random information.
     */
    public IdentityRegistrar(File workingDirectory, CryptoProvider cryptoProvider, KeyStoreManager keyStoreManager,
        IdentityRegistry identityManager, AsyncRunner serviceCaller, CertificateService certificateService,
        IdentityService identityService, RandomSource randomSource) {
        // The superclass receives the shared dependencies before the local arguments are checked.
        super(workingDirectory, cryptoProvider, identityManager, keyStoreManager, randomSource);

        if (serviceCaller == null) {
            throw new IllegalArgumentException("The ServiceCaller must not be 'null'!");
        }
        if (certificateService == null) {
            throw new IllegalArgumentException("The CertificateService must not be 'null'!");
        }
        if (identityService == null) {
            throw new IllegalArgumentException("The IdentityService must not be 'null'!");
        }

        this.serviceCaller = serviceCaller;
        this.certificateService = certificateService;
        this.identityService = identityService;
    }

    /**
     * Checks the registration credentials to check if a new identity may initially be generated.
     *
     * @param loginName The login name.
     * @param initialPassword The initialization password.
     *
     * @return The result of the check; it refers to an upgrade URL, if an identity upgrade is necessary.
     * @throws ServiceCallException In case of an application error on the server or a connection error.
     */
    @SneakyThrows
    public RegistrationResult checkRegistrationCredentials(String loginName, String initialPassword) {
        RegistrationResult result;

        try {
            logger.info("Check the initial registration credentials.");

            // If an identity upgrade is needed, the upgrade URL is returned.
            String upgradeUrl = identityService.validateCredentialsWithIdentityUpgrade(loginName, initialPassword);
            // A non-null return, even an empty string, means an upgrade is needed. Null means the
            // credentials were accepted.
            if (upgradeUrl != null) {
                result = new RegistrationResult(upgradeUrl);

            } else {
                result = new RegistrationResult(RegistrationStatus.CREDENTIALS_ACCEPTED);
            }

        } catch (AlreadyUsedLoginException e) {
            // The three known registration failures become statuses for the caller. Only other
            // application or system errors are thrown as ServiceCallException.
            logger.error("The entered initialization password is already used!", e);
            result = new RegistrationResult(RegistrationStatus.PASSWORD_ALREADY_USED);

        } catch (ExpiredLoginException e) {
            logger.error("The entered initialization password is expired!", e);
            result = new RegistrationResult(RegistrationStatus.CREDENTIALS_EXPIRED);

        } catch (ValidationFailedException e) {
            logger.error("The entered login and/or initialization password are wrong!", e);
            result = new RegistrationResult(RegistrationStatus.CREDENTIALS_UNKNOWN);

        } catch (ApplicationException e) {
            logger.error("An application exception occurred on the server, while gathering the identity information!", e);
            throw new ServiceCallException("An application exception occurred on the server!", e);

        } catch (SystemException e) {
            logger.error("A system exception occurred, while trying to connect to the server!", e);
            throw new ServiceCallException("Could not connect to the server!", e);
        }
        return result;
    }

    /**
     * Does check the registration credentials for an identity in the background.
     *
     * @param loginName The login name.
     * @param initialPassword The initialization password.
     * @param listener A listener that will be notified when the service call is completed.
     */
    public void checkRegistrationCredentialsAsync(final String loginName, final String initialPassword,
            ResultListener<RegistrationResult, ServiceCallException> listener) {
        // Run the service asynchronously.
        serviceCaller.runService(new ServiceCall<RegistrationResult, Event, ServiceCallException>() {
            @Override
            public RegistrationResult call(EventHandler eventHandler) {
                // Exceptions from the check reach the listener through the async runner rather
                // than the calling thread.
                return checkRegistrationCredentials(loginName, initialPassword);
            }
        }, listener);
    }

    /**
     * Does register the identity with the selected unit code.
     *
     * @param loginName The login name.
     * @param initialPassword The initialization password, the second value of the certificate request.
     * @param newAccessPassword The password to set up to secure the key store.
     * @param displayName The display name that is stored with the new identity.
     */
    @SneakyThrows
    public void registerIdentity(String loginName, String initialPassword, char[] newAccessPassword, String displayName) {
        File keyStoreFile;
        KeyPair keyPair;
        RegistrationCertificateRequest certificateRequest;

        // Make sure the key store directory exists.
        checkWritable(getTargetDirectory());

        // Generate the key pair.
        logger.info("Generate the key pair.");
        keyPair = createKeyPair();

        // Create the certificate.
        logger.info("Create the certificate.");
        certificateRequest = new RegistrationCertificateRequest(loginName, initialPassword);

        // From this point on the certificate exists, and any handled failure below revokes it or
        // undoes later steps.
        X509Certificate x509Certificate = createCertificate(keyPair, certificateRequest);

        // The assignment satisfies definite assignment for use in the later rollback blocks.
        keyStoreFile = null;

        // Create a key store of the keys.
        try {
            // Only an UpgradeStepException triggers rollback; any other exception propagates
            // without undoing earlier steps.
            logger.info("Create the key store.");
            keyStoreFile = saveKeyStore(keyPair, x509Certificate, loginName, newAccessPassword);

        } catch (UpgradeStepException e) {
            // Try to roll back the previous operation.
            revokeTemporaryCertificate(x509Certificate, certificateRequest);
            throw e;
        }

        // Create an entry for the identity.
        try {
            logger.info("Create a new identity.");
            createIdentity(loginName, displayName, toSerialNumber(x509Certificate),
                    toSubjectOrganizationUnit(x509Certificate));

        } catch (UpgradeStepException e) {
            // Try to roll back the previous operation.
            deleteKeyStore(keyStoreFile);
            revokeTemporaryCertificate(x509Certificate, certificateRequest);
            throw e;
        }

        // Now activate the created entry.
        try {
            logger.info("Activate the certificate.");
            activateNewCertificate(x509Certificate, certificateRequest);

        } catch (UpgradeStepException e) {
            // Try to roll back the previous operations.
            rollbackIdentity(loginName);
            deleteKeyStore(keyStoreFile);
            revokeTemporaryCertificate(x509Certificate, certificateRequest);
            throw e;
        }
    }

    /**
     * Does register the identity asynchronously.
     *
     * @param loginName The login name.
     * @param initialPassword The initialization password, the second value of the certificate request.
     * @param newAccessPassword The password to set up to secure the key store.
     * @param displayName The display name that is stored with the new identity.
     * @param listener A listener that will be notified when the service call is completed. The result is 'null'.
     */
    public void registerIdentityAsync(final String loginName, final String initialPassword,
            final char[] newAccessPassword, final String displayName, ResultListener<Void, UpgradeStepException> listener) {
        // Run the service asynchronously.
        serviceCaller.runService(new ServiceCall<Void, Event, UpgradeStepException>() {
            @Override
            public Void call(EventHandler eventHandler) {
                // Registration has no result value, so the listener always receives null.
                registerIdentity(loginName, initialPassword, newAccessPassword, displayName);
                // This is never used.
                return null;
            }
        }, listener);
    }

/* ----------------------------------------------------------------------------- overridden methods */

    @Override
    byte[] createCertificateBytes(KeyData keyData, RegistrationCertificateRequest certificateRequest) {
        // Only the public key bytes are sent, together with the login name and identification from
        // the request.
        return certificateService.createCertificate2(certificateRequest.getLoginName(), certificateRequest.getIdentification(),
                keyData.getKeyBytes());
    }

    @Override
    void revokeCertificate(String certificateId, RegistrationCertificateRequest certificateRequest) {
        // Revocation identifies the certificate by its id plus the same login name and
        // identification used to request it.
        certificateService.revokeTemporaryCertificate2(certificateRequest.getLoginName(), certificateRequest.getIdentification(),
                certificateId);
    }

    @Override
    void activateCertificate(String certificateId, RegistrationCertificateRequest certificateRequest) {
        certificateService.activateClientCertificate2(certificateRequest.getLoginName(), certificateRequest.getIdentification(),
                certificateId);
    }
}
