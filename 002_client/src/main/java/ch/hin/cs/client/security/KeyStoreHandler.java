package ch.hin.cs.client.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * Passwords are char arrays so callers can wipe them afterwards with
 * PassphraseUtil.clearPassphrase.
 */
public interface KeyStoreHandler {

    public void load(InputStream is, char[] password);

    public void store(OutputStream os, char[] password);

    public X509Certificate getCertificate();

    public PrivateKey getPrivateKey(char[] password);

    public void setEntry(X509Certificate certificate, PrivateKey privateKey, char[] password);

}
