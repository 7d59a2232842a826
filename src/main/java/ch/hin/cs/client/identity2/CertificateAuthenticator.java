package ch.hin.cs.client.identity2;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.SystemException;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.auth.ForcedAuthenticationException;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.EventHandler;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.upgrade.error.UpgradeException;
import ch.hin.cs.client.upgrade.error.VersionDownloadException;
import ch.hin.cs.server.service.certificate.CertificateValidityChecker;
import ch.hin.cs.server.service.certificate.CertificateValidityStatus;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

/**
 * Used to authenticate identities against their key stores and to check their certificate status on the server.
 */
public class CertificateAuthenticator extends IdentityStatusUpdater {
    private static final Logger logger = Logger.getLogger(CertificateAuthenticator.class);

    private Authenticator authenticationManager;
    private IdentityRegistry identityManager;
    private KeyStoreManager pkcs12StoreFileManager;
    private AsyncRunner serviceCaller;
    private CertificateValidityChecker certificateStatusService;

    /**
     * Creates a new CertificateAuthenticator instance.
     *
     * @param authenticationManager The instance that holds authentications.
     * @param identityManager The instance that holds identities.
     * @param pkcs12StoreFileManager An instance to access the client's key store files.
     * @param serviceCaller An instance to execute asynchronous service calls.
     * @param certificateStatusService An instance to access the server's certificate status service.
     */
    public CertificateAuthenticator(Authenticator authenticationManager, IdentityRegistry identityManager,
            KeyStoreManager pkcs12StoreFileManager, AsyncRunner serviceCaller,
            CertificateValidityChecker certificateStatusService) {
        // The registry is handed to the superclass and also kept here to look up the active
        // identity and key store paths; it is not null-checked in this constructor.
        super(identityManager);

        if (authenticationManager == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }
        if (pkcs12StoreFileManager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }
        if (serviceCaller == null) {
            throw new IllegalArgumentException("The ServiceCaller must not be 'null'!");
        }
        if (certificateStatusService == null) {
            throw new IllegalArgumentException("The CertificateStatusServiceFacade must not be 'null'!");
        }

        this.authenticationManager = authenticationManager;
        this.identityManager = identityManager;
        this.pkcs12StoreFileManager = pkcs12StoreFileManager;
        this.serviceCaller = serviceCaller;
        this.certificateStatusService = certificateStatusService;
    }

    /**
     * Checks the active identity if it is valid also on the server side.
     *
     * @param selectedUnitCode The login name to check the certificate status for.
     *
     * @return The certificate status that was transmitted from the server.
     * @throws UpgradeException In case of an error while checking the certificate status.
     */
    public CertificateValidityStatus checkActiveIdentity(String selectedUnitCode) throws UpgradeException {
        logger.info("Determine the certificate serial number for the active identity.");
        // An active identity must exist. Its stored serial number is sent as is, rather than one
        // read from a key store.
        String serialNumber = identityManager.getActiveIdentity().getCertificateSerialNumber();

        // Check the certificate status.
        logger.info("Check the active identity's certificate status.");
        CertificateValidityStatus certificateStatus = getCertificateStatus(selectedUnitCode, serialNumber);

        // Now update the certificate status.
        logger.info("Update the active identity's certificate status.");
        // The status is stored for the login whatever the server answered, including invalid
        // states.
        updateStatus(selectedUnitCode, certificateStatus);
        return certificateStatus;
    }

    /**
     * Authenticates the user without storing the certificate status.
     *
     * @param selectedUnitCode The login name to authenticate.
     * @param keyStorePath The path to the key store to authenticate against.
     * @param password The password for the key store.
     *
     * @return An object that represents the result of the authentication.
     * @throws UpgradeException In case of an error while trying to access the server or if the credentials are invalid.
     */
    public AuthenticationResult authenticate(String selectedUnitCode, String keyStorePath, char[] password) {
        return authenticate(selectedUnitCode, keyStorePath, password, false);
    }

    /**
     * Authenticates the user and updates the identity's certificate status, if the store flag is set to 'true'.
     *
     * @param selectedUnitCode The login name to authenticate.
     * @param keyStorePath The path to the key store to authenticate against; if empty, the path of the login's identity is used.
     * @param password The password for the key store.
     * @param store The flag to update the identity's certificate status.
     *
     * @return An object that represents the result of the authentication.
     * @throws UpgradeException In case of an error while trying to access the server or if the credentials are invalid.
     */
    public AuthenticationResult authenticate(String selectedUnitCode, String keyStorePath, char[] password, boolean store) {
        X509Certificate certificate;
        CertificateValidityStatus stat;

        // Get the key store path, if not available.
        logger.info("Check the key store path.");
        // A null or empty path falls back to the key store path stored with the login's identity.
        String resolvedPath = resolveKeyStorePath(selectedUnitCode, keyStorePath);

        // Load the key store.
        logger.info("Get the certificate from the key store.");
        // The key store is loaded before the logout in verifyIdentityPassword. A wrong password or
        // unreadable file therefore fails here, while the current session is still intact.
        KeyStoreHandler keyStoreAccess = loadKeyStore(resolvedPath, password);

        // Get the certificate.
        certificate = getCertificateFromKeyStore(keyStoreAccess);

        // Authenticate against the key store.
        logger.info("Authenticates the user to check the certificate validity.");
        // This runs after the certificate has been read. From here on the current session is
        // logged out, and it stays logged out if the forced authentication fails.
        verifyIdentityPassword(selectedUnitCode, resolvedPath, password);

        // Check the certificate status.
        logger.info("Check the certificate status.");
        // The server is queried only after local authentication succeeded, using the serial number
        // of the certificate just loaded.
        stat = getCertificateStatusForCertificate(selectedUnitCode, certificate);

        // Now update the certificate status, if the store flag was set.
        if (store) {
            logger.info("Update the identity's certificate status.");
            updateStatus(selectedUnitCode, stat);
        }
        // The result is built from the server status whether or not it was stored.
        return new AuthenticationResult(toAccountKind(stat), toAccessMode(stat), isStatusValid(stat));
    }

    /**
     * Authenticates the user asynchronously.
     *
     * @param selectedUnitCode The login name to authenticate.
     * @param keyStorePath The path to the key store to authenticate against.
     * @param password The password for the key store.
     * @param store The flag to update the identity's certificate status.
     * @param listener A listener that will be notified when the authentication is completed.
     */
    public void authenticateAsync(final String selectedUnitCode, final String keyStorePath, final char[] password,
            final boolean store, ResultListener<AuthenticationResult, UpgradeException> listener) {
        // Run the service asynchronously.
        serviceCaller.runService(new ServiceCall<AuthenticationResult, Event, UpgradeException>() {
            @Override
            public AuthenticationResult call(EventHandler eventHandler) {
                // The password array is captured by reference, so the caller must not clear it
                // until the asynchronous call has run.
                return authenticate(selectedUnitCode, keyStorePath, password, store);
            }
        }, listener);
    }

/* ----------------------------------------------------------------------------- private helper methods */

    /**
     * Does verify the credentials for the given login name.
     *
     * @param selectedUnitCode The login name to authenticate.
     * @param keyStorePath The path to the key store.
     * @param password The access password for the key store.
     */
    @SneakyThrows
    private void verifyIdentityPassword(String selectedUnitCode, String keyStorePath, char[] password) {
        // The logout comes first so the forced authentication starts from an empty session rather
        // than reusing the previous identity's.
        try {
            // Make sure to log out the current identity before.
            authenticationManager.logout();

            // Now really (re)authenticate ...
            authenticationManager.forceAuthenticate(selectedUnitCode, password, keyStorePath);

        } catch (ForcedAuthenticationException e) {
            throw new UpgradeException(MessageFormat.format(
                "The identity with the login name >{0}< could not be authenticated!", selectedUnitCode), e);
        }
    }

    /**
     * Does get the user's certificate from the given key store.
     *
     * @param keyStoreAccess An instance that was already loaded with the user's key store.
     *
     * @return The user's certificate from the given key store.
     */
    @SneakyThrows
    private X509Certificate getCertificateFromKeyStore(KeyStoreHandler keyStoreAccess) {
        X509Certificate result;

        try {
            // A store without a usable certificate surfaces as an UpgradeException, not a
            // KeyStoreException.
            result = keyStoreAccess.getCertificate();

        } catch (KeyStoreException e) {
            throw new UpgradeException("Could not find a certificate in the key store!", e);
        }
        return result;
    }

    /**
     * Does return the certificate status for the given serial number.
     *
     * @param selectedUnitCode The login name of the identity.
     * @param serialNumber The serial number of the certificate to check.
     *
     * @return The status of the certificate.
     */
    @SneakyThrows
    private CertificateValidityStatus getCertificateStatus(String selectedUnitCode, String serialNumber) {
        CertificateValidityStatus result;

        try {
            logger.info(MessageFormat.format(
                "Executing getCertificateStatus with loginName={0} and certificateSerialNumber={1}...",
                selectedUnitCode, serialNumber));
            result = certificateStatusService.getCertificateValidity(selectedUnitCode, serialNumber);

        } catch (ApplicationException e) {
            logger.error("Caught an ApplicationException in getCertificateStatus!", e);
            // Server-side application errors become a VersionDownloadException, so callers can
            // tell them apart from connection failures.
            throw new VersionDownloadException(
                "An application exception occurred on the server, when trying to get the certificate status!", e);

        } catch (SystemException e) {
            logger.error("Caught a SystemException in getCertificateStatus!", e);
            // System exceptions are treated as connection problems.
            throw new UpgradeException("Could not connect to the server to get the certificate status!", e);
        
        } catch (RuntimeException e) {
            // Unchecked exceptions and errors are only logged and then rethrown unchanged.
            logger.error("Caught a RuntimeException in getCertificateStatus!", e);
            throw e;
        
        } catch (Error e) {
            logger.error("Caught an Error in getCertificateStatus!", e);
            throw e;
        }
        return result;
    }

    /**
     * Does return the certificate status for the given login name and certificate.
     *
     * @param selectedUnitCode The login name of the identity.
     * @param certificate The certificate to check.
     *
     * @return The status of the certificate.
     */
    private CertificateValidityStatus getCertificateStatusForCertificate(String selectedUnitCode, X509Certificate certificate) {
        // The serial is sent as lowercase hexadecimal with no prefix or leading zeros. For
        // example, serial 255 becomes "ff" and 4096 becomes "1000".
        return getCertificateStatus(selectedUnitCode, certificate.getSerialNumber().toString(16));
    }

    /**
     * Does retrieve the identity's key store path if needed. If the key store path was provided as a parameter that path is
     * returned with no further processing.
     *
     * @param selectedUnitCode The login name of the identity.
     * @param keyStorePath The key store path that was passed, may be empty.
     *
     * @return The key store path.
     * @throws UpgradeException If no identity exists for the login name.
     */
    @SneakyThrows
    private String resolveKeyStorePath(String selectedUnitCode, String keyStorePath) {
        Identity identity;
        String result;

        // Both null and "" trigger the lookup. A whitespace-only path is used unchanged.
        if (keyStorePath != null && keyStorePath.length() > 0) {
            result = keyStorePath;

        } else {
            // Get the path from the identity.
            identity = identityManager.getIdentity(selectedUnitCode);

            // Check it.
            if (identity == null) {
                throw new UpgradeException("No identity for the passed login exists!");
            }

            // Finally, get it.
            result = identity.getKeyStorePath();
        }
        return result;
    }

    /**
     * Checks if the certificate status counts as valid (valid, 'will expire' or 'will expire soon').
     *
     * @param status The certificate's status to check.
     * @return True, if the certificate status is valid, false otherwise.
     */
    private boolean isStatusValid(CertificateValidityStatus status) {
        boolean result;

        // A null status throws a NullPointerException here. Every constant not listed, including
        // any added later, counts as invalid.
        switch (status) {
            case VALID:
            case WILL_EXPIRE:
            case WILL_EXPIRE_SOON:
                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    /**
     * Tries to open/load the key store file.
     *
     * @param keyStorePath The file path of the key store.
     * @param password The password for the key store.
     *
     * @return An open key store instance.
     */
    @SneakyThrows
    private KeyStoreHandler loadKeyStore(String keyStorePath, char[] password) {
        KeyStoreHandler result;

        // This also catches an empty path taken from the identity entry.
        if (keyStorePath == null || keyStorePath.length() == 0) {
            throw new UpgradeException("The key store path is invalid!");
        }
        result = SecurityFactory.createKeyStoreAccess();

        try {
            // Null stream and password create an empty store, which must exist before the file's
            // entries are imported.
            result.load(null, null);
            pkcs12StoreFileManager.importKeyStore(result, keyStorePath, password);

        } catch (UnrecoverableKeyException e) {
            // An unrecoverable key is reported as a wrong password, separately from other key
            // store and I/O failures.
            throw new UpgradeException(MessageFormat.format(
                "Could not load the key store from {0}, because the password is wrong!", keyStorePath), e);

        } catch (KeyStoreException e) {
            throw new UpgradeException("A problem occurred when loading the key store!", e);

        } catch (IOException e) {
            throw new UpgradeException(MessageFormat.format("Loading the key store from {0} failed!", keyStorePath), e);
        }
        return result;
    }
}
