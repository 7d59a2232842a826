package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.identity.IdentityRegistry;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Every query reloads the file into the one shared KeyStoreHandler, so the data read always comes
 * from the most recent load. The passphrase is needed for every query.
 */
public class KeyStoreInspector {

    private static final Logger logger = Logger.getLogger(KeyStoreInspector.class);

    private KeyStoreHandler keyStoreManager;
    private KeyStoreManager pkcs12Manager;
    private CertificateDetails certificateHelper;

    /**
     * New instance.
     */
    public KeyStoreInspector(
        KeyStoreHandler keyStoreManager,
        KeyStoreManager pkcs12Manager) {
        super();
        this.keyStoreManager = keyStoreManager;
        this.pkcs12Manager = pkcs12Manager;
        certificateHelper = new CertificateDetails();
    }

    /**
     * Checks the passphrase of a particular identity.
     * 
     * @return <code>true</code>, when the identity can be unlocked with this passphrase
     * @throws IOException If an I/O error happens during the unlocking
     */
    public boolean isIdentityPassphraseValid(IdentityRegistry identityRegistry, String loginName,
            char[] passphrase) throws IOException {
        // The identity is used without a null check, so the login name must be registered.
        String keyStoreFile = identityRegistry.getIdentity(loginName).getKeyStorePath();
        return checkKeyStorePassphrase(keyStoreFile, passphrase);
    }

    /**
     * Checks the passphrase of a particular key store.
     * 
     * @return <code>true</code>, when the identity can be unlocked with this passphrase
     * @throws IOException If an I/O error happens during the unlocking
     */
    public boolean checkKeyStorePassphrase(String keyStoreFile, char[] passphrase) throws IOException {
        // A wrong passphrase, whether it surfaces while loading or while reading the private key,
        // returns false. A store without a private key, or a store that cannot be read, raises an
        // IOException instead.
        try {
            loadKeyStore(keyStoreFile, passphrase);
            keyStoreManager.getPrivateKey(passphrase);
            // OK, the key could be unlocked
            return true;

        } catch (KeyStoreException e) {
            IOException ex = new IOException(MessageFormat.format("The key store {0} has no private key!",
                    keyStoreFile));
            ex.initCause(e);
            throw ex;

        } catch (UnrecoverableKeyException e) {
            logger.debug("The passphrase is wrong!", e);
            return false;
        }
    }

    /**
     * @return the subject common name, or <code>null</code> if empty or the passphrase is wrong
     */
    public String getLoginName(String keyStoreFile, char[] passphrase) throws IOException {
        String result = null;

        try {
            X509Certificate cert = readCertificate(keyStoreFile, passphrase);
            result = certificateHelper.getSubjectCommonName(cert);
            // An empty name is turned into null, so callers only need to test for null.
            if (result != null && result.length() == 0) {
                result = null;
            }
        } catch (UnrecoverableKeyException e) {
            logger.debug("Wrong passphrase entered!", e);
        }

        return result;
    }

    /**
     * @return the certificate's serial number in hex, or <code>null</code> if the passphrase is wrong
     */
    public String getSerialNumberHex(String keyStoreFile, char[] passphrase) throws IOException {
        String result = null;

        try {
            X509Certificate cert = readCertificate(keyStoreFile, passphrase);
            // The serial is printed in lowercase hex without leading zeros, so 255 gives "ff"; a
            // negative serial keeps its minus sign.
            BigInteger serialNumber = cert.getSerialNumber();
            if (serialNumber != null) {
                result = serialNumber.toString(16);
            }
        } catch (UnrecoverableKeyException e) {
            logger.debug("Wrong passphrase entered!", e);
        }

        return result;
    }

    /**
     * @return the subject organization unit, or <code>null</code> if empty or the passphrase is wrong
     */
    public String getSubjectOrganizationUnit(String keyStoreFile, char[] passphrase) throws IOException {
        String result = null;

        try {
            X509Certificate cert = readCertificate(keyStoreFile, passphrase);
            result = certificateHelper.getSubjectOrganizationUnit(cert);
            // An empty value is turned into null, as in getLoginName.
            if (result != null && result.length() == 0) {
                result = null;
            }
        } catch (UnrecoverableKeyException e) {
            logger.debug("Wrong passphrase entered!", e);
        }

        return result;
    }

    private X509Certificate readCertificate(String keyStoreFile, char[] passphrase) throws IOException,
            UnrecoverableKeyException {
        try {
            loadKeyStore(keyStoreFile, passphrase);
            return keyStoreManager.getCertificate();

        } catch (KeyStoreException e) {
            IOException ex = new IOException(MessageFormat.format("The key store {0} has no certificate!",
                    keyStoreFile));
            ex.initCause(e);
            throw ex;
        }
    }

    private void loadKeyStore(String keyStoreFile, char[] passphrase) throws IOException, UnrecoverableKeyException {
        try {
            // A KeyStoreException from either call is reported as an IOException naming the file,
            // with the original as its cause.
            keyStoreManager.load(null, null);
            pkcs12Manager.importKeyStore(keyStoreManager, keyStoreFile, passphrase);
        } catch (KeyStoreException e) {
            IOException ex = new IOException(MessageFormat.format(
                    "Could not read the key store from file {0}!", keyStoreFile));
            ex.initCause(e);
            throw ex;
        }
    }

}
