package ch.hin.cs.client.auth;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity.ImmediateIdentityListener;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.model.IdentityStatus;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import javax.net.ssl.KeyManagerFactory;

import org.apache.log4j.Logger;

/**
 * Authentication component where a user authenticates with his/hers own
 * personal certificate.  The certificate is stored in a PKCS12 key store
 * which can only be accessed if the user knows the correct passphrase.
 */
public class KeyStoreAuthenticator extends AbstractAuthenticator implements ImmediateIdentityListener {

	private static final Logger logger = Logger
			.getLogger(KeyStoreAuthenticator.class);
	
	private UserCredentialProvider credentialProvider;
	private IdentityRegistry identityRegistry;
	private PassphrasePolicy passphrasePolicy;
	
	/**
	 * Constructs the KeyStoreAuthenticator without a DelegatingAuthenticationManager.
	 */
	public KeyStoreAuthenticator(Configuration configuration, UserCredentialProvider credProvider,
			IdentityRegistry registry, PassphrasePolicy passphrasePolicy) {
		this(configuration, credProvider, registry, null, passphrasePolicy);
	}
	
	/**
	 * @param configuration	The client configuration.
	 * @param credentialProvider	The user credential provider.  May not be {@code null}.
	 * @param identityRegistry	The identity registry.  May not be {@code null}.
	 * @param authManager the DelegatingAuthenticationManager, can be null and delegate later on.
	 * @param passphrasePolicy the passphrasePolicy
	 */
	public KeyStoreAuthenticator(Configuration configuration, UserCredentialProvider credentialProvider,
			IdentityRegistry identityRegistry, DelegatingAuthenticationManager authManager, PassphrasePolicy passphrasePolicy) {
		super(configuration);
		if (authManager != null) {
			authManager.setAuthenticationManager(this);
		}

		if (credentialProvider == null) {
			throw new IllegalArgumentException("The UserCredentialProvider must not be 'null'!");
		}
		if (identityRegistry == null) {
			throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
		}
		
		this.credentialProvider = credentialProvider;
		this.identityRegistry = identityRegistry;
		this.passphrasePolicy = passphrasePolicy;
		
		this.identityRegistry.addActiveIdentityListener(this);
	}

	/**
	 * Forces authentication. In case that the key store file is not provided, it is
	 * taken from the identity registered for the login.
	 * 
	 * @param login
	 *            The login.
	 * @param password
	 *            The password.
	 * @param keyStoreFile
	 *            The path to the key store.
	 * 
	 * @throws ForcedAuthenticationException
	 */
	@Override
	public void forceAuthenticate(String login, char[] password, String keyStoreFile) throws ForcedAuthenticationException {
		
		try {
			// Only a failure to resolve the path is wrapped as ForcedAuthenticationException.
			super.forceAuthenticate(login, password, resolveKeyStorePath(login, keyStoreFile));
		} catch(AuthenticationException e) {
			throw new ForcedAuthenticationException("An exception occurred trying to determine the empty parameter >keyStoreFile<!", e);
		}
	}

	/**
	 * The SSLSocketFactory is not valid anymore after an identity change.
	 * 
	 */
	@Override
	public void onActiveIdentityChanged(Identity oldIdentity,
			Identity newIdentity) {
		// Drops the inherited cached factory so it is not reused with the key material of the
		// previous identity.
		sslSocketFactory = null;
	}

	/**
	 * Each call returns a new, uninitialised "SunX509" key manager factory. A missing algorithm
	 * becomes an AuthenticationException that keeps the cause.
	 */
	private KeyManagerFactory newKeyManagerFactory() throws AuthenticationException {
		{
			final String defaultAlgorithm = "SunX509";
			try {
				return KeyManagerFactory.getInstance(defaultAlgorithm);
			} catch (NoSuchAlgorithmException e) {
				throw new AuthenticationException(MessageFormat.format("KeyManagerFactory for type {0} not supported: {1}", defaultAlgorithm, e.getMessage()), e);
			}
		}
	}
	
	/**
	 * Synchronized so that only one credential prompt runs at a time on this authenticator.
	 */
	private synchronized Credentials requestCredentials(IncorrectPasswordState incPwQueue) {
		return this.credentialProvider.getCredentials(incPwQueue);
	}
	
	/**
	 * Returns the key store path of the active identity, and throws when no identity is active.
	 */
	private String getActiveKeyStorePath() throws AuthenticationException {
		Identity activeId = this.identityRegistry.getActiveIdentity();
		if (activeId == null) {
			throw new AuthenticationException("No active identity available!");
		}
		return activeId.getKeyStorePath();
	}
	
	/**
	 * A null or empty name falls back to the key store path of the identity registered for the
	 * login. An unknown login throws. A non-empty name is returned as it is.
	 */
	private String resolveKeyStorePath(String login, String keyStoreFileName) throws AuthenticationException {
		
		if(keyStoreFileName == null || keyStoreFileName.length() <= 0 ) {
			Identity id = identityRegistry.getIdentity(login);
			if(id == null) {
				throw new AuthenticationException("No identity for the passed login exists!");
			}
			return id.getKeyStorePath();
		}
			
		return keyStoreFileName;
	}
	
	/**
	 * Prompts until the key store opens. Cancelling aborts. With doNotRetry set, the first wrong
	 * passphrase aborts. A missing key store file or any other load error also ends the loop with
	 * an exception.
	 */
	@Override
	protected synchronized KeyManagerFactory createDefaultKeyManagerFactory() throws AuthenticationException {
		KeyManagerFactory kmf = newKeyManagerFactory();
		boolean keyStoreOpened = false;
		while (!keyStoreOpened) {
			// Re-read on every pass so the prompt sees the failures recorded in earlier passes.
			IncorrectPasswordState failures = IncorrectPasswordState.sharedHolder().getState();
			Credentials creds = requestCredentials(failures);
			if (creds.isCancelled()) {
				throw new AuthenticationAbortedException("Authentication has been cancelled!");
			}
			String login = creds.getLogin();
			char[]	password = creds.getPassword();

			// The path always comes from the active identity, not from the entered login. The
			// login is used only for failure counting, the identity status and the passphrase
			// notification.
			String keyStorePath = getActiveKeyStorePath();
			checkKeyStoreExists(login, keyStorePath);
			
			keyStoreOpened = initKeyManagerFactory(kmf, login, password, keyStorePath);
			if (!keyStoreOpened && creds.isDoNotRetry()) {
				throw new AuthenticationAbortedException("Authentication failed and doNotRetry is set!");
			} else if (!keyStoreOpened) {
				// Recorded per login in the shared state, which the next prompt receives.
				IncorrectPasswordState.sharedHolder().recordFailure(login);
			} else {
				IncorrectPasswordState.sharedHolder().clearFailure(login);
				notifyCorrectPassphrase(passphrasePolicy, login, password);
			}
		}
		return kmf;
	}

	/** Make sure that a key store file exists. If not, set the associated identity to UNAVAILABLE,
	 * so the user can be informed.
	 * @param login
	 * @param keyStorePath
	 * @throws AuthenticationException 
	 */
	private void checkKeyStoreExists(String login, String keyStorePath) throws AuthenticationException {
		// Marks the identity registered for the login, if any, UNAVAILABLE before throwing. A failed
		// registry update is only logged, and the exception is still thrown.
		if (!new File(keyStorePath).exists()) {
			Identity id = this.identityRegistry.getIdentity(login);
			if (id != null) {
				id.setKeystoreStatus(IdentityStatus.UNAVAILABLE);
				try {
					this.identityRegistry.updateIdentity(id);
				} catch (IdentityRegistryException e) {
					logger.warn(e);
				}
			}
			throw new KeyStoreLoadException(MessageFormat.format("The key store {0} does not exist", keyStorePath),
					login, keyStorePath);
		}
	}

	/**
	 * A wrong passphrase returns this factory uninitialised. Other load errors are thrown.
	 */
	@Override
	protected synchronized KeyManagerFactory createKeyManagerFactory(String login, char[] password, String keyStoreFile) throws AuthenticationException {
		final KeyManagerFactory kmf = newKeyManagerFactory();
		initKeyManagerFactory(kmf, login, password, keyStoreFile);
		return kmf;
	}
	
	/**
	 * Returns true when the store opens and false for a wrong passphrase. Every other failure
	 * throws. The same password unlocks both the store and the private key.
	 */
	private synchronized boolean initKeyManagerFactory(KeyManagerFactory kmf, String login, char[] password, String keyStoreFile) throws AuthenticationException {
		boolean result = false;
		{
			FileInputStream in = null;
			try {
				logger.info(MessageFormat.format("Initialize the key manager factory for {0} with key store {1}.", login, keyStoreFile));
				KeyStore keyStore = KeyStore.getInstance("PKCS12");
				in = new FileInputStream(keyStoreFile);
				keyStore.load(in, password);
				kmf.init(keyStore, password);
				// Only the certificate under the alias "default" is published. If it is absent,
				// the current certificate is left unchanged.
				X509Certificate cert = (X509Certificate) keyStore.getCertificate("default");
				if (cert != null) {
					setCertificate(cert);
				}
				result = true;
			} catch (NoSuchAlgorithmException e) {
				throw new AuthenticationException(MessageFormat.format("Algorithm used to check the integrity of the key store cannot be found: {0}", e.getMessage()), e);
			} catch (CertificateException e) {
				throw new AuthenticationException(MessageFormat.format("At least one of the certificates in the key store ({0}) cannot be loaded: {1}", keyStoreFile, e.getMessage()), e);
			} catch (FileNotFoundException e) {
				throw new KeyStoreLoadException(MessageFormat.format("Loading the key store from {0} failed: {1}", keyStoreFile, e.getMessage()), login, keyStoreFile, e);
			} catch (IOException e) {
				// KeyStore.load reports a wrong password for PKCS12 as an IOException.
				logger.debug("Wrong passphrase entered. Can't open the key store!", e);
			} catch (KeyStoreException e) {
				throw new AuthenticationException(MessageFormat.format("No key store of type {0} is available: {1}", "PKCS12", e.getMessage()), e);
			} catch (UnrecoverableKeyException e) {
				logger.debug("Wrong passphrase. Can't open the key store!", e);
			} finally {
				IoUtils.closeQuietly(in);
			}
		}
		return result;
	}
	
}
