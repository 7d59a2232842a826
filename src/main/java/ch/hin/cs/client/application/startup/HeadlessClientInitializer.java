/*
 * Sets up a client start with no interactive user. Credentials come from passphrase files, fatal
 * errors and warnings are sent by mail, and notifier output goes to the log. A non-empty
 * "keystore" setting selects single mode, with one identity backed by a PKCS12 file; otherwise a
 * non-empty "identities" setting selects a file-based registry of several identities.
 * createSessionStore, initIdentityRegistry and getDeploymentName all use the same two mode checks,
 * in the same order. Passphrases found in plain text are rewritten to their files in encrypted
 * form the first time they are read, and the plain values are kept in memory.
 */
package ch.hin.cs.client.application.startup;

import static ch.hin.cs.client.ui.i18n.Messages.formatMessage;
import static ch.hin.cs.client.ui.i18n.Messages.getMessage;

import ch.hin.common.exception.CommunicationException;
import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.UserCredentialProvider;
import ch.hin.cs.client.identity2.CertificateStatusChecker;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity.IdentityRegistryImpl;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.file.IdentityFileRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.identity.store.IdentityCollection;
import ch.hin.cs.client.core.identity.store.IdentityRegistryBase;
import ch.hin.cs.client.core.identity.store.IdentityStore;
import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.impl.FileKeyStoreOps;
import ch.hin.cs.client.security.impl.Pkcs12KeyStore;
import ch.hin.cs.client.core.mail.Mailer;
import ch.hin.cs.client.core.mail.ResresCheck;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.controller.CertificateValidationController;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Initializes the client for running without a user interface.
 * 
 */
public class HeadlessClientInitializer extends BaseApplicationStarter {
	private static final Logger logger = Logger.getLogger(HeadlessClientInitializer.class);

	/**
	 * Single mode wins when both "keystore" and "identities" are set; when neither is set, the
	 * fatal-error path is taken and null is returned.
	 */
	@Override
	protected UserCredentialProvider createSessionStore(Configuration configuration) {
		if (isSingleIdentityMode(configuration)) {
			return createSingleIdentityCredentials(configuration);
		} else if (isMultiIdentityMode(configuration)) {
			return createMultiIdentityCredentials(configuration);
		} else {
			fatalError(getMessage("HeadlessClientInitializer.error.parametersMissing"), null);
			return null;
		}
	}

	/**
	 * The passphrases are loaded once, here, and captured by the returned provider. lastNotified
	 * is shared by every getCredentials call of that provider and maps a login name to the time
	 * its last warning mail was sent.
	 */
	private UserCredentialProvider createMultiIdentityCredentials(Configuration configuration) {
		final Properties passphrases = loadPassphrases(configuration);
		final Map<String, Long> lastNotified = new HashMap<>();
		return new UserCredentialProvider() {
			@Override
			public Credentials getCredentials(IncorrectPasswordState state) {
				Identity identity = getService(IdentityRegistry.class).getActiveIdentity();
				// With no active identity, a warning mail goes out at most once a day, tracked
				// under the empty-string key, and cancelled credentials are returned instead of an
				// exception.
				if (identity == null) {
					if (shouldNotify("")) {
						sendWarningMail(getMessage("HeadlessClientInitializer.error.noActiveIdentity"), null);
					}
					return cancelledCredentials();
				} else if (state.failureCount(identity.getLoginName()) > 0) {
					if (shouldNotify(identity.getLoginName())) {
						sendWarningMail(formatMessage("HeadlessClientInitializer.error.passphraseIncorrect",
								identity.getLoginName()), null);
					}
					return cancelledCredentials();
				} else {
					String passphrase = passphrases.getProperty(identity.getLoginName());
					// A login name missing from the passphrase file is logged and then sent with
					// an empty passphrase; if that is rejected, the next call takes the failure
					// branch above.
					if (passphrase == null) {
						logger.error(getMessage( //
								"HeadlessClientInitializer.error.noPassphrase") + identity.getLoginName());
						passphrase = "";
					}
					return new Credentials(identity.getLoginName(), passphrase.toCharArray());
				}
			}

			// Allows at most one notification per login name and day.
			private boolean shouldNotify(String loginName) {
				Long lastTime = lastNotified.get(loginName);
				if (lastTime == null) {
					lastTime = 0L;
				}
				long currentTimeMillis = System.currentTimeMillis();
				// With no entry, the last time counts as 0, so the first call always notifies. The
				// window is 86,400,000 ms, so a call 23 hours after a notification returns false,
				// while one 25 hours after returns true and restarts the window.
				if (currentTimeMillis > lastTime + 1000 * 60 * 60 * 24) {
					lastNotified.put(loginName, currentTimeMillis);
					return true;
				}
				return false;
			}

			private Credentials cancelledCredentials() {
				Credentials credentials = new Credentials();
				credentials.setCancelled(true);
				return credentials;
			}
		};
	}

	/**
	 * Returns a plain-text map from login name to passphrase, read from the properties file named
	 * by the "passphrases" setting. Entries still in plain text are encrypted in the loaded copy,
	 * and that copy is written back to the file.
	 */
	private Properties loadPassphrases(Configuration configuration) {
		// Read the properties first.
		Properties passphrases = new Properties();
		String passphrasesPath = configuration.getString("passphrases");
		try {
			if (passphrasesPath == null || passphrasesPath.length() == 0) {
				fatalError(getMessage("HeadlessClientInitializer.error.parameterPassphrasesMissing"), null);
			}
			try (FileInputStream in = new FileInputStream(passphrasesPath)) {
				passphrases.load(in);
			}
		} catch (IOException e) {
			fatalError(formatMessage( //
					"HeadlessClientInitializer.error.passphrasesFileMissingOrInvalid", //
					passphrasesPath), null);
		}

		// Un-obfuscate all values and store them in a different object.
		Properties unObfuscated = new Properties();
		boolean needObfuscation = false;
		// Each value is first tried as encrypted text; tryDecrypt returns empty for anything it
		// cannot decrypt, and such a value is taken as plain text.
		for (String name : passphrases.stringPropertyNames()) {
			String value = passphrases.getProperty(name);
			Optional<String> decryptedValue = PassphraseObfuscator.tryDecrypt(value);
			if (decryptedValue.isPresent()) {
				unObfuscated.put(name, decryptedValue.get());
			} else {
				unObfuscated.put(name, value);

				// We need to encrypt this value
				try {
					passphrases.put(name, PassphraseObfuscator.encrypt(value));
					needObfuscation = true;
				} catch (GeneralSecurityException | IOException e) {
					fatalError(formatMessage( //
							"HeadlessClientInitializer.error.passphrasesFileMissingOrInvalid", //
							passphrasesPath), e);
				}
			}
		}

		// The file is rewritten only if at least one entry was plain, so a fully encrypted file is
		// left untouched. store writes every entry back and replaces the whole file.
		if (needObfuscation) {
			try {
				try (FileOutputStream out = new FileOutputStream(passphrasesPath)) {
					passphrases.store(out, "");
				}
			} catch (IOException e) {
				fatalError(formatMessage( //
						"HeadlessClientInitializer.error.passphrasesFileMissingOrInvalid", //
						passphrasesPath), e);
			}
		}

		return unObfuscated;
	}

	/**
	 * The passphrase is read once, when the provider is built, and the same array is returned on
	 * each call under a fixed login name. After any recorded failure for that name the fatal-error
	 * path is taken, since there is no other passphrase to try.
	 */
	private UserCredentialProvider createSingleIdentityCredentials(Configuration configuration) {
		final char[] passphrase = readPassphrase(configuration);
		return new UserCredentialProvider() {
			@Override
			public Credentials getCredentials(IncorrectPasswordState state) {
				if (state.failureCount("HIN Identity") > 0) {
					fatalError(getMessage("HeadlessClientInitializer.error.passphraseWrong"), null);
				}
				return new Credentials("HIN Identity", passphrase);
			}
		};
	}

	/**
	 * Reads only the first line of the file named by the "passphrase" setting, and an empty file
	 * counts as invalid. A first line that decrypts is returned decrypted; otherwise the file is
	 * replaced by one encrypted line and the plain text is returned.
	 */
	private char[] readPassphrase(Configuration configuration) {
		String passphrasePath = configuration.getString("passphrase");
		if (passphrasePath == null || passphrasePath.length() == 0) {
			fatalError(getMessage("HeadlessClientInitializer.error.parameterPassphraseMissing"), null);
			return null;
		}
		BufferedReader reader = null;
		String fileContent;
		try {
			reader = new BufferedReader(new FileReader(passphrasePath));
			fileContent = reader.readLine();
			if (fileContent == null) {
				throw new IOException("The file is empty");
			}
		} catch (IOException e) {
			fatalError(formatMessage( //
					"HeadlessClientInitializer.error.passphraseFileInvalid", passphrasePath), e);
			return null;
		} finally {
			// Closes the reader on every path, including the early return after a read error.
			IoUtils.closeQuietly(reader);
		}

		// Try to un-obfuscate, if we can't, the file is probably not
		// obfuscated yet. Obfuscate it now.
		Optional<String> decryptedValue = PassphraseObfuscator.tryDecrypt(fileContent);
		if (decryptedValue.isPresent()) {
			return decryptedValue.get().toCharArray();
		}
		try {
			// This overwrites the whole file, so any lines after the first are dropped. A later
			// call to this method, such as the one in initIdentityRegistry, then takes the decrypt
			// path.
			Files.write( //
					Paths.get(passphrasePath), //
					Collections.singletonList(PassphraseObfuscator.encrypt(fileContent)), //
					StandardCharsets.UTF_8, //
					StandardOpenOption.CREATE, //
					StandardOpenOption.TRUNCATE_EXISTING);
		} catch (IOException | GeneralSecurityException e) {
			fatalError(formatMessage( //
					"HeadlessClientInitializer.error.passphraseFileInvalid", passphrasePath), e);
		}

		return fileContent.toCharArray();
	}

	@Override
	protected void registerServices(Platform platform, ManagedConfiguration configuration) {
		// The same ResresCheck instance is registered as a service and also added to the check
		// runner.
		CheckRunner checkRunner = getService(CheckRunner.class);
		checkRunner.addCheck( //
				registerServiceInstance( //
						new ResresCheck( //
								getService(Mailer.class), //
								getService(CheckRunner.class), //
								getService(ConfigurationService.class))));

		registerService( //
				CertificateValidationController.class, //
				new CertificateValidationController( //
						getService(CertificateStatusChecker.class), //
						getService(Authenticator.class), //
						getService(IdentityRegistry.class), //
						getService(Notifier.class), //
						getService(StatusProvider.class)));
	}

	@Override
	protected void prepareUi() {
		// All notifier output goes to the log instead of to dialogs, and any request for a user's
		// choice throws.
		registerService(Notifier.class, new LoggingNotifier());
	}

	/**
	 * In single mode the registry is built in memory from the keystore: the file must exist, it is
	 * opened with the passphrase from readPassphrase, and its certificate serial number is stored
	 * on the identity. In any other case the registry is loaded from the file named by
	 * "identities".
	 */
	@Override
	protected void initIdentityRegistry(Platform platform, Configuration configuration) {
		if (isSingleIdentityMode(configuration)) {
			try {
				Identity identity = new Identity("Identity");
				String keystorePath = configuration.getString("keystore");
				checkKeystoreFile(keystorePath);
				String serial = loadKeyStoreData(keystorePath, readPassphrase(configuration));
				identity.setKeyStorePath(keystorePath);
				identity.setCertificateSerialNumber(serial);
				IdentityRegistryImpl registry = new IdentityRegistryImpl(new SingleIdentityRegistry(identity));
				registerService(IdentityRegistry.class, registry);
			} catch (IdentityRegistryException e) {
				fatalError(getMessage("HeadlessClientInitializer.error.cannotCreateIdentityRegistry"), e);
			}
		} else {
			IdentityFileRegistry fileRegistry = new IdentityFileRegistry(configuration.getString("identities"),
					new IdentityStore());
			try {
				registerService(IdentityRegistry.class, fileRegistry.getRegistry());
			} catch (IdentityRegistryException e) {
				fatalError(getMessage("ApplicationStarter.errorCannotLoadIdentityRegistry"), e);
			}
		}
	}

	/**
	 * A setting counts as present only when it is non-null and non-empty.
	 */
	private boolean isSingleIdentityMode(Configuration configuration) {
		return configuration.getString("keystore") != null && //
				configuration.getString("keystore").length() > 0;
	}

	private boolean isMultiIdentityMode(Configuration configuration) {
		return configuration.getString("identities") != null && //
				configuration.getString("identities").length() > 0;
	}

	@Override
	protected String getDeploymentName(Configuration configuration) {
		// Single mode is checked first, so a configuration with both settings reports
		// "headless-single".
		if (isSingleIdentityMode(configuration)) {
			return "headless-single";
		} else if (isMultiIdentityMode(configuration)) {
			return "headless-multi";
		} else {
			return "unknown";
		}
	}

	@Override
	protected void onBeforeStart(Platform platform) {
	}

	@Override
	protected void registerSessionEvents(Configuration configuration) {
	}

	@Override
	public void onAfterStart(Platform platform, Configuration configuration) {
	}

	/**
	 * Imports the PKCS12 file with the given password and returns the serial number of its
	 * certificate; any exception goes to fatalError.
	 */
	private String loadKeyStoreData(String keystorePath, char[] password) {
		KeyStoreHandler handler = new Pkcs12KeyStore();
		KeyStoreManager manager = new FileKeyStoreOps();
		try {
			manager.importKeyStore(handler, keystorePath, password);
			return new CertificateDetails().getSerialNumber(handler.getCertificate());
		} catch (Exception e) {
			fatalError("Cannot load the keystore file", e);
			return null;
		}
	}

	/**
	 * Rejects a null or empty path first, then a path with no file behind it.
	 */
	private void checkKeystoreFile(String keyStoreFilePath) {
		if (keyStoreFilePath == null || keyStoreFilePath.length() == 0) {
			fatalError(getMessage("HeadlessClientInitializer.error.parameterKeystoreMissing"), null);
		}

		if (!new File(keyStoreFilePath).exists()) {
			fatalError(formatMessage( //
					"HeadlessClientInitializer.error.keystoreFileInvalid", keyStoreFilePath), null);
		}
	}

	/**
	 * An identity registry that doesn't get persisted and only contains one
	 * identity.
	 */
	private class SingleIdentityRegistry extends IdentityRegistryBase {
		private Identity identity;

		/**
		 * The base class still gets an IdentityStore, but isPersistent returns false and persist
		 * does nothing, so the identity lives only in memory.
		 */
		public SingleIdentityRegistry(Identity identity) {
			super(new IdentityStore());
			this.identity = identity;
		}

		@Override
		public IdentityCollection createIdentityConfig() {
			IdentityCollection collection = new IdentityCollection();
			Set<Identity> identities = new HashSet<>();
			identities.add(identity);
			collection.setIdentities(identities);
			collection.setActiveLoginName(identity.getLoginName());
			return collection;
		}

		@Override
		public boolean isPersistent() {
			return false;
		}

		@Override
		public void persist(IdentityCollection config) {
		}
	}

	@Override
	public void scheduleUpdateCheck(Configuration configuration) {
		// Authentication is started asynchronously before the base class schedules the update
		// check.
		getService(Authenticator.class).authenticateAsync();
		super.scheduleUpdateCheck(configuration);
	}

	@Override
	protected void showFatalError(String message, Exception exception) {
		try {
			getService(Mailer.class).sendMail( //
					getMessage("HeadlessClientInitializer.mail.subject"), //
					formatMessage("HeadlessClientInitializer.mail.message", message, exception));
		} catch (CommunicationException e) {
			logger.error("Could not send error email", e);
		}
	}

	/**
	 * Works like showFatalError but uses the warning subject and template, and a send failure is
	 * logged at warn level.
	 */
	private void sendWarningMail(String message, Exception exception) {
		try {
			getService(Mailer.class).sendMail( //
					getMessage("HeadlessClientInitializer.mail.warnsubject"), //
					formatMessage("HeadlessClientInitializer.mail.warnmessage", message, exception));
		} catch (CommunicationException e) {
			logger.warn("Could not send warning email", e);
		}
	}
}
