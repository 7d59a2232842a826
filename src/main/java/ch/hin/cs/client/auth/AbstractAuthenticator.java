/*
 * Builds and holds the TLS socket factory the client uses for its connections, and tells listeners
 * when a factory is set or cleared. Every factory comes from buildSocketFactory, which pairs key
 * managers from a subclass with trust managers loaded from the JKS trust store named in the
 * configuration. getSslSocketFactory creates a factory lazily, authenticateAsync creates one on a
 * new thread, forceAuthenticate replaces it with one built from explicit key store parameters, and
 * logout clears it. The client counts as authenticated exactly while sslSocketFactory is non-null.
 */
package ch.hin.cs.client.auth;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.log4j.Logger;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.passphrase.PassphrasePolicy;

/**
 * The base implementation for authorization. It loads and stores the certificate and provides a socket factory for TLS
 * calls. The loading of the certificate is left to the actual implementations
 */
public abstract class AbstractAuthenticator implements Authenticator, SslSocketFactoryProvider {
    /**
     * Used only by the background thread in authenticateAsync, whose failures have no caller to
     * receive them.
     */
    private static final Logger logger = Logger.getLogger(AbstractAuthenticator.class);

    /**
     * Set once in the constructor and never null; it supplies truststore.path and
     * truststore.password.
     */
    private Configuration configuration;

    /**
     * Only setCertificate assigns this; building or clearing a socket factory leaves it unchanged.
     */
    private X509Certificate certificate;

    /**
     * Null means not authenticated. Volatile so that the unsynchronized isAuthenticated sees
     * writes made under the lock or by forceAuthenticate on another thread.
     */
    protected volatile SSLSocketFactory sslSocketFactory;

    /**
     * Copy-on-write so notifyAuthenticationStatus can iterate while other threads add or remove
     * listeners; a listener added twice is notified twice.
     */
    private final Collection<AuthenticationListener> authenticationListeners = new CopyOnWriteArrayList<>();

    /**
     * Copy-on-write for the same reason; notifyCorrectPassphrase iterates over it.
     */
    private final List<PassphraseListener> passphraseListeners = new CopyOnWriteArrayList<>();

    /**
     * @param configuration A {@link Configuration configuration} instance
     */
    public AbstractAuthenticator(Configuration configuration) {
        super();
        // Checked here because the trust store lookups use configuration without a null check.
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        this.configuration = configuration;
    }

    @Override
    public synchronized SSLSocketFactory getSslSocketFactory() throws AuthenticationException {
        // The factory is built only on the first call. Later calls return the cached factory and
        // notify no one.
        if (sslSocketFactory == null) {
            sslSocketFactory = createDefaultSocketFactory();

            // If creation throws, the field stays null and no listener is notified.
            notifyAuthenticationStatus(true, AuthenticationTrigger.USER);
        }
        return sslSocketFactory;
    }

    /**
     * Create a TLS SSL context.
     */
    private SSLContext createSslContext() throws AuthenticationException {
        SSLContext instance;
        try {
            // A missing protocol is wrapped so that callers handle only AuthenticationException.
            instance = SSLContext.getInstance("TLS");
        } catch (final NoSuchAlgorithmException e) {
            throw new AuthenticationException(MessageFormat.format("Protocol {0} not supported: {1}", "TLS",
                    e.getMessage()), e);
        }
        return instance;
    }

    /**
     * Create an {@link SSLSocketFactory} with the default certificate.
     *
     * @return the new socket factory.
     */
    private synchronized SSLSocketFactory createDefaultSocketFactory() throws AuthenticationException {
        // The subclass decides the key material; a null factory means no client key managers are
        // supplied.
        return buildSocketFactory(createDefaultKeyManagerFactory());
    }

    /**
     * Create an {@link SSLSocketFactory} with the specified key store.
     *
     * @return the new socket factory.
     */
    private synchronized SSLSocketFactory createSocketFactoryFromParams(String login, char[] password, String keyStorePath) throws AuthenticationException {
        return buildSocketFactory(createKeyManagerFactory(login, password, keyStorePath));
    }

    /**
     * Create the {@link SSLSocketFactory} with the given {@link KeyManagerFactory}
     * @return the new socket factory
     */
    private synchronized SSLSocketFactory buildSocketFactory(KeyManagerFactory keyManagerFactory) throws AuthenticationException {
        SSLContext sslContext = null;

        BufferedInputStream certInputStream = null;
        try {
            sslContext = createSslContext();
            KeyManager[] keyManagers = null;
            // A null keyManagers array goes straight to SSLContext.init, which then falls back to
            // the installed providers' defaults.
            if (keyManagerFactory != null) {
                keyManagers = keyManagerFactory.getKeyManagers();
            }
            final TrustManagerFactory trustManagerFactory = createTrustManagerFactory();
            // The trust store is always read as JKS, whatever format the subclass uses for its key
            // store.
            final KeyStore keyStore = KeyStore.getInstance("JKS");

            // If no path is configured, getTrustStorePath throws before the stream opens, so
            // certInputStream can still be null in the finally block.
            certInputStream = new BufferedInputStream(new FileInputStream(getTrustStorePath()));
            keyStore.load(certInputStream, getTrustStorePassword());

            trustManagerFactory.init(keyStore);
            // A null SecureRandom lets the platform choose its default source.
            sslContext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);
        } catch (final NoSuchAlgorithmException e) {
            throw new AuthenticationException(MessageFormat.format(
                    "Algorithm used to check the integrity of the trust store cannot be found: {0}", e.getMessage()), e);
        } catch (final CertificateException e) {
            throw new AuthenticationException(MessageFormat.format(
                    "At least one of the certificates in the trust store ({0}) cannot be loaded: {1}",
                    getTrustStorePath(), e.getMessage()), e);
        } catch (final IOException e) {
            throw new AuthenticationException(MessageFormat.format("Loading the trust store from {0} failed: {1}",
                    getTrustStorePath(), e.getMessage()), e);
        } catch (final KeyStoreException e) {
            throw new AuthenticationException(MessageFormat.format("No trust store of type {0} is available: {1}",
                    "JKS", e.getMessage()), e);
        } catch (final KeyManagementException e) {
            throw new AuthenticationException("Initialising the SSLContext failed: " + e.getMessage(), e);
        } finally {
            // Closes the trust store stream on success and on each failure branch above.
            IoUtils.closeQuietly(certInputStream);
        }
        // Reached only when every step succeeded, so sslContext is initialised here.
        return sslContext.getSocketFactory();
    }

    private TrustManagerFactory createTrustManagerFactory() throws AuthenticationException {
        try {
            // SunX509 is provider-specific; where it is missing, building any socket factory
            // fails.
            return TrustManagerFactory.getInstance("SunX509");
        } catch (final NoSuchAlgorithmException e) {
            throw new AuthenticationException(MessageFormat.format(
                    "TrustManagerFactory for type {0} not supported: {1}", "SunX509", e.getMessage()), e);
        }
    }

    private String getTrustStorePath() throws AuthenticationException {
        // A missing key is a hard failure rather than a default, so no factory is built without a
        // trust store.
        String path = configuration.getString("truststore.path", null);
        if (path == null) {
            throw new AuthenticationException("No trust store path configured!");
        }
        return path;
    }

    private char[] getTrustStorePassword() throws AuthenticationException {
        String password = configuration.getString("truststore.password", null);
        if (password == null) {
            throw new AuthenticationException("No trust store password configured!");
        }
        return password.toCharArray();
    }

    /**
     * Create the {@link KeyManagerFactory} with the certificate specified in the configuration.
     *
     * @return the new factory
     */
    protected abstract KeyManagerFactory createDefaultKeyManagerFactory() throws AuthenticationException;

    /**
     * Create the {@link KeyManagerFactory} with the given key store.
     *
     * @return the new factory
     */
    protected abstract KeyManagerFactory createKeyManagerFactory(String login, char[] password, String keyStorePath) throws AuthenticationException;

    @Override
    public boolean isAuthenticated() {
        // Only checks for a non-null factory; the factory is not validated further.
        return sslSocketFactory != null;
    }

    @Override
    public void authenticateAsync() {
        // Each call starts a new thread. Concurrent calls each rebuild the factory, one at a time
        // under authenticate's lock, and each notifies listeners.
        new Thread("Async Authenticator") {
            @Override
            public void run() {
                try {
                    authenticate();
                } catch (KeyStoreLoadException e) {
                    logger.warn("Caught Exception during forced authentication", e);
                } catch (AuthenticationException e) {
                    logger.error("Caught Exception during forced authentication", e);
                }
            }
        }.start();
    }

    @Override
    public void forceAuthenticate(String login, char[] password, String keyStorePath) throws ForcedAuthenticationException {
        try {
            // Replaces any existing factory, including one built from the configuration, and
            // reports INTERNAL instead of USER.
            sslSocketFactory = createSocketFactoryFromParams(login, password, keyStorePath);
            notifyAuthenticationStatus(true, AuthenticationTrigger.INTERNAL);
        } catch (AuthenticationException e) {
            // On failure the assignment never happens, so the previous factory and authentication
            // state stay in place.
            throw new ForcedAuthenticationException("An exception occurred while forcing the authentication!", e);
        }
    }

    private synchronized void authenticate() throws AuthenticationException {
        // Unlike getSslSocketFactory, this always rebuilds and replaces any cached factory.
        sslSocketFactory = createDefaultSocketFactory();

        notifyAuthenticationStatus(true, AuthenticationTrigger.USER);
    }

    @Override
    public synchronized void logout() {
        sslSocketFactory = null;

        // Listeners are told false even if no factory existed before.
        notifyAuthenticationStatus(false, AuthenticationTrigger.USER);
    }

    private void notifyAuthenticationStatus(boolean authenticated, AuthenticationTrigger trigger) {
        // Runs on the caller's thread, while holding the lock when called from synchronized
        // methods; if a listener throws, the remaining listeners are skipped and the exception
        // propagates.
        for (AuthenticationListener listener : authenticationListeners) {
            listener.authenticationStatusChanged(authenticated, trigger);
        }
    }

    @Override
    public void addAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.add(listener);
    }

    @Override
    public void removeAuthenticationListener(AuthenticationListener listener) {
        authenticationListeners.remove(listener);
    }

    @Override
    public void addPassphraseListener(PassphraseListener listener) {
        passphraseListeners.add(listener);
    }

    @Override
    public void removePassphraseListener(PassphraseListener listener) {
        passphraseListeners.remove(listener);
    }

    /**
     * Notifies the {@link PassphraseListener}s with the correct Passphrase.
     *
     * @param loginName  The login name whose passphrase was correct.
     * @param passphrase The correct Passphrase as a char array.
     */
    protected void notifyCorrectPassphrase(PassphrasePolicy passphrasePolicy, String loginName, char[] passphrase) {
        // Listeners receive their own copy, so the caller may clear its array afterwards; a null
        // passphrase throws here. The same copy feeds both the policy check and the result.
        final char[] passphraseCopy = new char[passphrase.length];
        System.arraycopy(passphrase, 0, passphraseCopy, 0, passphrase.length);
        PassphraseListener.PassphraseResult result = new PassphraseListener.PassphraseResult(loginName, passphraseCopy,
                passphrasePolicy.check(loginName, passphraseCopy));
        // One result object is shared by all listeners.
        passphraseListeners.forEach(passphraseListener -> passphraseListener.onCorrectPassphrase(result));
    }

    /**
     * Stores the value as given, with no validation.
     */
    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    @Override
    public X509Certificate getCertificate() {
        return certificate;
    }
}
