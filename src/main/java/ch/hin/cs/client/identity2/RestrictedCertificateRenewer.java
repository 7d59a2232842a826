/*
 * Renews an identity's restricted certificate on the client. It makes a new key pair and
 * certificate, backs up and replaces the key store, points the identity at the new certificate,
 * then activates it on the server. Each step is wrapped so that a failure undoes the earlier steps
 * in reverse order, revoking the temporary certificate last, and then rethrows. The overrides send
 * certificate creation, revocation and activation to the restricted certificate service, and the
 * request object carries the revocation reason through to activation.
 */
package ch.hin.cs.client.identity2;

import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyData;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.RandomSource;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;
import ch.hin.cs.server.service.restrictedcertificate.RestrictedCertificateService;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

import java.io.File;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

public class RestrictedCertificateRenewer extends AbstractServiceCallTask {
    private static final Logger logger = Logger.getLogger(RestrictedCertificateRenewer.class);
    private RestrictedCertificateService restrictedCertificateService;

    /**
     * Only the certificate service is null-checked here; the other collaborators are handed to the
     * superclass constructor.
     */
    public RestrictedCertificateRenewer(File workingDirectory, File backupDirectory, CryptoProvider cryptoProvider,
            KeyStoreManager keyStoreManager, IdentityRegistry identityManager, AsyncRunner asyncRunner,
            RestrictedCertificateService certificateService, RandomSource randomSource, Authenticator authenticationManager) {
        super(workingDirectory,backupDirectory, cryptoProvider,keyStoreManager,identityManager,asyncRunner,randomSource,authenticationManager);
        if (certificateService == null) {
            throw new IllegalArgumentException("The CertificateService must not be 'null'!");
        }

        this.restrictedCertificateService = certificateService;
    }

    @Override
    @SneakyThrows
    public String renewRestrictedCertificate(String unitCode, char[] newAccessPassword, RevocationReason stat) {
        logger.info("Determine the target directory.");
        // The old file, alias and organisation unit are captured before anything changes, so the
        // rollback paths can restore the previous state.
        File keyStoreDirectory = resolveDirectory(unitCode);
        File oldKeyStoreFile = getKeyStoreFile(unitCode);
        String alias = getCertificateSerialNumber(unitCode);
        String oldCertificateOu = findIdentity(unitCode).getType();
        //make sure directory exists
        checkWritable(keyStoreDirectory);

        // 1. Generate the key pair.
        logger.info("Generate the key pair.");
        KeyPair keyPair = createKeyPair();

        // 2. Create the certificate.
        logger.info("Create the certificate.");
        RestrictedCertificateRequest certificateRequest = new RestrictedCertificateRequest(stat);
        // The certificate exists on the server from here on, so every later failure path revokes
        // it as its final rollback step.
        X509Certificate x509Certificate = createCertificate(keyPair, certificateRequest);

        // Back up the old key store.
        File backupFile = null;
        try {
            // The backup is taken before the new key store is written, so the later rollbacks can
            // copy it back over the old file.
            backupFile = backupKeyStore(unitCode);
            logger.info("Backed up old key store to "+backupFile.getAbsolutePath());
        } catch (UpgradeStepException e) {
            // Try to roll back the previous operation.
            revokeTemporaryCertificate(x509Certificate, certificateRequest);
            throw e;
        }

        // 3. Create a key store of the keys.
        File file;
        try {
            logger.info("Create the key store.");
            // If saving fails, the rollback deletes the backup and revokes the certificate before
            // rethrowing.
            file = saveKeyStore(keyPair, x509Certificate, unitCode, newAccessPassword, keyStoreDirectory);
        } catch (UpgradeStepException e) {
            // Try to roll back the previous operation.
            deleteKeyStore(backupFile);
            revokeTemporaryCertificate(x509Certificate, certificateRequest);
            throw e;
        }

        // Determine the organization unit of the new certificate.
        CertificateDetails certificateDetails = new CertificateDetails();
        // The new certificate's organisation unit is stored with the identity in the next step,
        // replacing the type captured at the start.
        String certificateOu = certificateDetails.getSubjectOrganizationUnit(x509Certificate);

        // 4. Create the identity entry.
        try {
            logger.info("Create a new identity.");
            updateIdentity(unitCode, file, toSerialNumber(x509Certificate), certificateOu);
        } catch (UpgradeStepException e) {
            // Try to roll back the previous operations.
            copyKeyStore(backupFile, oldKeyStoreFile);
            // The backup is deleted only after its content has been copied back over the old key
            // store file.
            deleteKeyStore(backupFile);
            revokeTemporaryCertificate(x509Certificate, certificateRequest);

            throw e;
        }

        // 5. Activate the certificate.
        try {
            logger.info("Activate the certificate.");
            activateNewCertificate(x509Certificate, certificateRequest);
        } catch (UpgradeStepException e) {
            // Try to roll back the previous operations.
            updateIdentity(unitCode,oldKeyStoreFile,alias,oldCertificateOu);

            // The identity has just been pointed back at the old file, serial number and type
            // captured at the start. Only then is the old key store restored from the backup, the
            // backup deleted and the certificate revoked.
            copyKeyStore(backupFile, oldKeyStoreFile);
            deleteKeyStore(backupFile);
            revokeTemporaryCertificate(x509Certificate, certificateRequest);

            throw e;
        }

        logger.info("Invalidate the old SSL session.");
        getAuthenticator().logout();

        logger.info("delete backup in "+backupFile.getAbsolutePath());
        // The backup is removed only after activation and logout have completed; each earlier exit
        // deletes it in its own rollback instead.
        deleteBackupKeyStore(backupFile);
        // This constant is the only value returned; each caught failure leaves by rethrowing the
        // UpgradeStepException after its rollback.
        return "EverythingOk";
    }


    @Override
    void revokeCertificate(String certificateId, RestrictedCertificateRequest restrictedCertificate) {
        // Revocation needs only the certificate id; the request argument is not used here.
        restrictedCertificateService.revokeTemporaryCertificate(certificateId);
    }

    @Override
    byte[] createCertificateBytes(KeyData createdKeyData, RestrictedCertificateRequest certificateRequest) {
        // Only the generated key bytes are sent for creation; the request's revocation reason is
        // not needed until activation.
        return restrictedCertificateService.createCertificate(createdKeyData.getKeyBytes());
    }

    @Override
    void activateCertificate(String certificateId, RestrictedCertificateRequest certificateRequest) {
        // Activation passes on the renew reason the request was built from.
        restrictedCertificateService.activateClientCertificate(certificateId, certificateRequest.getCertificate());
    }
}
