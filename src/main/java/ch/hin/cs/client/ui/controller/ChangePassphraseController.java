package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ChangePassphraseView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Controller which coordinates the views to change the passphrase.
 * 
 */
public class ChangePassphraseController extends AbstractStep<ChangePassphraseView> {

    /**
     * Represents a certificate-private key pair.
     * 
     */
    private static final class CertificateKeyPair {
        /**
         * Carries the certificate and key read with the old passphrase over to the store written
         * with the new one.
         */
        private final X509Certificate certificate;
        private final PrivateKey privateKey;

        /**
         * Creates a new {@link CertificateKeyPair} passing the certificate and the private key.
         * 
         * @param certificate
         *            the certificate.
         * @param privateKey
         *            the private key.
         */
        public CertificateKeyPair(X509Certificate certificate, PrivateKey privateKey) {
            this.certificate = certificate;
            this.privateKey = privateKey;
        }

        /**
         * Returns the certificate.
         * 
         * @return the certificate.
         */
        public X509Certificate getCertificate() {
            return certificate;
        }

        /**
         * Returns the private key.
         * 
         * @return the private key.
         */
        public PrivateKey getPrivateKey() {
            return privateKey;
        }
    }

    private String loginName;
    
    private IdentityRegistry identityRegistry;

    /** KeyStore for the PKCS12 certificate and private key */
    private KeyStoreHandler pkcs12Store;
    
    /** Responsible for writing and reading PKCS12 KeyStores */
    private KeyStoreManager pkcs12StoreFileManager;

    private PassphraseRule passphraseStrengthChecker;

    /**
     * Used only to clear the expiry of the login name after the new key store has been written.
     */
    private PassphrasePolicy passphrasePolicy;

    private static final Logger LOG = Logger.getLogger(ChangePassphraseController.class);

    /**
     * Creates a new {@link ChangePassphraseController} passing in the required collaborators.
     * 
     * @param loginName
     *            the login name of the identity for which to change the passphrase; must not be {@code null}.
     * @param identityRegistry
     *            a {@link IdentityRegistry} used to load the identity; must not be {@code null}.
     * @param pkcs12Store
     *            a {@link KeyStoreHandler} used to manipulate the key pair; must not be {@code null}.
     * @param pkcs12StoreFileManager
     *            a {@link KeyStoreManager} used to store the key pair; must not be {@code null}.
     * @param passphraseStrengthChecker
     *            a {@link PassphraseRule} used to check if the passphrase is strong enough use; must not be {@code null}
     *            .
     * @param passphrasePolicy
     *            {@link PassphrasePolicy} used to clear an expiry for a given identity after the passphrase was changed.
     * @param container
     *            the container to add this screen to.
     */
    public ChangePassphraseController(String loginName,
            IdentityRegistry identityRegistry, KeyStoreHandler pkcs12Store,
            KeyStoreManager pkcs12StoreFileManager,
            PassphraseRule passphraseStrengthChecker,
            PassphrasePolicy passphrasePolicy, WizardHost container) {
        // The page does not exist yet when the base step is built. It is assigned after the checks
        // below.
        super(container);
        if (loginName == null) {
            throw new IllegalArgumentException("The login name must not be 'null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (pkcs12Store == null) {
            throw new IllegalArgumentException("The PKCS12Store must not be 'null'!");
        }
        if (pkcs12StoreFileManager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }
        if (passphraseStrengthChecker == null) {
            throw new IllegalArgumentException("The PassphraseStrengthChecker must not be 'null'!");
        }
        this.loginName = loginName;
        this.identityRegistry = identityRegistry;
        this.pkcs12Store = pkcs12Store;
        this.pkcs12StoreFileManager = pkcs12StoreFileManager;
        this.passphraseStrengthChecker = passphraseStrengthChecker;
        this.passphrasePolicy = passphrasePolicy;
        // The view receives the same rule that completeOk checks the new passphrase against.
        page = new ChangePassphraseView(passphraseStrengthChecker);
        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        // Every array read from the view is recorded here, so the finally block can zero it on
        // every path, including exceptions.
        List<char[]> passphrases = new ArrayList<char[]>();
        try {

            char[] oldPassphrase = page.getOldPassphrase();
            // Each array is added right after it is read, so an exception in a later read still
            // leaves the earlier arrays cleared.
            passphrases.add(oldPassphrase);

            char[] newPassphrase = page.getNewPassphrase();
            passphrases.add(newPassphrase);

            char[] repeatPassphrase = page.getRepeatPassphrase();
            passphrases.add(repeatPassphrase);

            // The checks run in this order: match, then strength, then the key store. The key
            // store is touched only when both earlier checks pass. Arrays.equals treats two null
            // arrays as equal.
            if (Arrays.equals(newPassphrase, repeatPassphrase)) {
                if (passphraseStrengthChecker.isSatisfiedBy(newPassphrase)) {
                    try {
                        CertificateKeyPair keyPair = loadKeyPair(oldPassphrase);
                        try {
                            storeKeyPair(keyPair, newPassphrase);
                            // The expiry is cleared only after the export succeeded.
                            // super.completeOk runs only on full success, so any failure keeps the
                            // user on this page with an error.
                            passphrasePolicy.clearExpiry(loginName);
                            super.completeOk();
                        } catch (IOException ex) {
                            LOG.warn("Could not write the key store", ex);
                            page.setMessage(Messages.getMessage("ChangePassphraseController.errorCouldNotWriteKeyStore"));
                        } catch (KeyStoreException ex) {
                            LOG.warn("Could not write the key store", ex);
                            page.setMessage(Messages.getMessage("ChangePassphraseController.errorCouldNotWriteKeyStore"));
                        }
                    } catch (IOException ex) {
                        LOG.warn("Could not read the key store", ex);
                        page.setMessage(Messages.getMessage("ChangePassphraseController.errorCouldNotReadKeyStore"));
                    } catch (KeyStoreException ex) {
                        LOG.warn("Could not read the key store", ex);
                        page.setMessage(Messages.getMessage("ChangePassphraseController.errorCouldNotReadKeyStore"));
                    } catch (UnrecoverableKeyException ex) {
                        page.showOldPassphraseWrong();
                    }
                } else {
                    page.showPassphraseNotStrong();
                }
            } else {
                page.showPassphrasesMismatch();
            }

        } finally {
            // clear all passphrases
            for (char[] passphrase : passphrases) {
                // This runs after every branch. Any object still holding one of these arrays
                // afterwards sees only zeros.
                clearPassphrase(passphrase);
            }
        }
    }

    /**
     * Clears the given passphrase.
     * 
     * @param passphrase
     *            the passphrase to clear.
     */
    private static void clearPassphrase(char[] passphrase) {
        // Overwrites every character with zero in place. The array must not be null.
        for (int i = 0; i < passphrase.length; i++) {
            passphrase[i] = 0;
        }
    }

    /**
     * Loads the key pair using the old passphrase.
     * 
     * @param oldPassphrase
     *            the old passphrase used to open the key pair.
     * @return a {@link CertificateKeyPair}.
     */
    private CertificateKeyPair loadKeyPair(char[] oldPassphrase)
            throws IOException, KeyStoreException, UnrecoverableKeyException {
        Identity identity = identityRegistry.getIdentity(loginName);
        String fileName = identity.getKeyStorePath();
        // The store is reset to empty before importing, so nothing from an earlier attempt remains
        // in it.
        pkcs12Store.load((InputStream) null, (char[]) null);
        pkcs12StoreFileManager.importKeyStore(pkcs12Store, fileName, oldPassphrase);
        X509Certificate certificate = pkcs12Store.getCertificate();
        // The same old passphrase opens both the file and the key entry.
        PrivateKey privateKey = pkcs12Store.getPrivateKey(oldPassphrase);
        return new CertificateKeyPair(certificate, privateKey);
    }

    /**
     * Stores the key pair {@link CertificateKeyPair} with the new passphrase.
     * 
     * @param keyPair
     *            the key pair {@link CertificateKeyPair}.
     * @param newPassphrase
     *            the new passphrase used to store the key pair.
     */
    private void storeKeyPair(CertificateKeyPair keyPair,
            char[] newPassphrase) throws IOException, KeyStoreException {
        Identity identity = identityRegistry.getIdentity(loginName);
        String fileName = identity.getKeyStorePath();
        X509Certificate certificate = keyPair.getCertificate();
        PrivateKey privateKey = keyPair.getPrivateKey();
        try {
            // The store is emptied again so the exported file holds only this one entry. A failure
            // here is only logged, and storing continues.
            pkcs12Store.load((InputStream) null, (char[]) null);
        } catch (UnrecoverableKeyException ex) {
            LOG.error(ex);
        }
        pkcs12Store.setEntry(certificate, privateKey, newPassphrase);
        // The file is written under the new passphrase, the same one that protects the key entry.
        pkcs12StoreFileManager.exportKeyStore(pkcs12Store, fileName, newPassphrase);
    }

}
