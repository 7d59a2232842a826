package ch.hin.cs.client.security.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import ch.hin.cs.client.security.KeyStoreHandler;

/**
 *  Abstract implementation of {@link KeyStoreHandler} that implements the
 *  common behaviour and validations related to all supported key store file
 *  formats.<p>
 *
 *  This implementation enforces the rule that a key store contains exactly one
 *  X.509 certificate and its associated private key having the fixed alias
 *  name <b>"default"</b>.
 *
 */
public abstract class AbstractKeyStore implements KeyStoreHandler {

    /** The underlying key store. */
    private KeyStore keyStore;


    /**
     *  Creates and initializes a new object.
     *
     */
    public AbstractKeyStore() {

        // This runs before any subclass constructor body, so an implementation of createKeyStore
        // must not rely on subclass instance fields.
        this.keyStore = createKeyStore();
    }


    /**
     *  Creates a new key store of the implementation-specific key store type,
     *  for example <code>PKCS12</code>.
     *
     * @return the newly created object
     */
    protected abstract KeyStore createKeyStore();


    /**
     *  {@inheritDoc}
     */
    @Override
    public void load(final InputStream stream, final char[] password)
            throws UnrecoverableKeyException, KeyStoreException, IOException {

        // After this method, the handler holds the loaded contents or, for a null stream, an empty
        // store. With a null stream the empty store is not validated.
        try {
            //
            // Initialize the key store, a new one is created if it still
            // contains entries
            //
            keyStore.load(null, null);

            // A store that already holds entries is replaced rather than reused, so entries from
            // an earlier load never leak into this one.
            if (keyStore.size() != 0) {
                keyStore = createKeyStore();
            }

            //
            // Load the key store
            //
            keyStore.load(stream, password);

            // Validation runs only for real input, because an empty store from a null stream would
            // fail the size check.
            if (stream != null) {
                //
                // Validate the contents of the entries
                //
                validateEntries();
            }
        }
        catch (final IOException e) {

            // A wrong password can arrive as an IOException. It is rethrown as
            // UnrecoverableKeyException so callers can tell a bad password from a damaged file.
            final Throwable cause = e.getCause();

            if (cause instanceof UnrecoverableKeyException) {
                throw (UnrecoverableKeyException) cause;
            }
            final String message = e.getMessage();

            // This matches on the provider's message text, so a change in that wording turns a bad
            // password back into a plain IOException.
            if (message != null && message.contains("incorrect password")) {
                throw new UnrecoverableKeyException(message);
            }

            throw e;
        }
        catch (final GeneralSecurityException e) {

            throw new KeyStoreException("Could not load the key store", e);
        }
    }


    /**
     *  Validates the required structure and content of this key store.
     *
     * @throws KeyStoreException if the validation fails
     */
    private void validateEntries() throws KeyStoreException {

        //
        // Validate the number of entries
        //
        final int size = keyStore.size();

        // Exactly one entry is allowed: zero or two or more both fail, with separate messages.
        if (size == 0) {
            throw new KeyStoreException("The key store is empty");
        }

        if (size != 1) {
            throw new KeyStoreException(
                    "The key store contains multiple entries");
        }

        //
        // Validate the expected alias name
        //
        if (keyStore.containsAlias("default") == false) {
            throw new KeyStoreException(
                    "The key store does not contain an entry with an alias"
                            + " (friendly name) of \"default\"");
        }

        //
        // Validate that it contains a certificate and a private key
        //
        if (keyStore.isKeyEntry("default") == false) {
            // A certificate-only entry under "default" is rejected here, so a valid store always
            // has a private key to return.
            throw new KeyStoreException(
                    "The key store does not contain a certificate and a private key");
        }
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public void store(final OutputStream stream, final char[] password)
            throws KeyStoreException, IOException {

        try {

            //
            // Only a key store with entries can be stored
            //
            if (keyStore.size() == 0) {
                // Refusing an empty store keeps an export from overwriting a file with a store
                // that this class would later reject on load.
                throw new KeyStoreException(
                        "The key store is empty, it cannot be stored");
            }

            keyStore.store(stream, password);
        }
        catch (final GeneralSecurityException e) {

            throw new KeyStoreException("Could not save the key store", e);
        }

    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public X509Certificate getCertificate() throws KeyStoreException {

        //
        // Check if the certificate exists
        //
        try {
            // A KeyStoreException from an uninitialised store is a GeneralSecurityException and is
            // rewrapped below with a message.
            final Certificate certificate = keyStore.getCertificate("default");

            if (certificate == null) {
                throw new KeyStoreException("The certificate does not exist");
            }

            //
            // Check if it is an X.509 certificate
            //
            if ((certificate instanceof X509Certificate) == false) {
                throw new KeyStoreException(
                        "The certificate is not an X.509 certificate");
            }

            return (X509Certificate) certificate;
        }
        catch (final GeneralSecurityException e) {

            throw new KeyStoreException("Could not read the certificate", e);
        }
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public PrivateKey getPrivateKey(final char[] password)
            throws KeyStoreException, UnrecoverableKeyException {

        //
        // Check if the private key exists
        //
        Key key;

        try {
            // The IllegalArgumentException is unchecked and is not caught here. A wrong password
            // surfaces as UnrecoverableKeyException from getKey.
            if (password == null) {
                throw new IllegalArgumentException(
                        "The private key password is null");
            }

            key = keyStore.getKey("default", password);
        }
        catch (final NoSuchAlgorithmException e) {

            throw new KeyStoreException("Could not read the private key", e);
        }

        if (key == null) {
            throw new KeyStoreException("The private key does not exist");
        }

        //
        // Check if it is a private key
        //
        if ((key instanceof PrivateKey) == false) {
            throw new KeyStoreException("The key is not a private key");
        }

        return (PrivateKey) key;
    }


    /**
     *  {@inheritDoc}
     */
    @Override
    public void setEntry(final X509Certificate certificate,
            final PrivateKey key, final char[] password)
            throws KeyStoreException {

        //
        // Validate the password
        //
        if (password == null) {
            // The password is required because it protects the private key inside the store.
            throw new IllegalArgumentException("The private key password is missing");
        }

        //
        // Set the certificate and the private key
        //
        try {
            // The chain holds only the entry's own certificate, with no issuer certificates.
            final Certificate[] certificates = {certificate};

            // Any existing "default" entry is replaced, so a store built this way keeps the
            // single-entry rule.
            keyStore.setKeyEntry("default", key, password, certificates);
        }
        catch (final KeyStoreException e) {

            throw new KeyStoreException(
                    "Could not set the certificate and the private key", e);
        }
    }

}
