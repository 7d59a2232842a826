/*
 * Stream-based persistence and access for a key store that addresses one certificate and one
 * private key, since no method takes an alias; load and store move the whole store through
 * streams.
 */
package ch.hin.cs.client.security;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

/**
 * Passwords are char arrays so callers can wipe them afterwards with
 * PassphraseUtil.clearPassphrase.
 */
public interface KeyStoreHandler {

    public void load(InputStream is, char[] password) throws UnrecoverableKeyException, KeyStoreException, IOException;

    public void store(OutputStream os, char[] password) throws KeyStoreException, IOException;

    public X509Certificate getCertificate() throws KeyStoreException;

    /**
     * Reading the key needs a password, and a wrong one is reported as UnrecoverableKeyException.
     */
    public PrivateKey getPrivateKey(char[] password) throws KeyStoreException, UnrecoverableKeyException;

    public void setEntry(X509Certificate certificate, PrivateKey privateKey, char[] password) throws KeyStoreException;

}
