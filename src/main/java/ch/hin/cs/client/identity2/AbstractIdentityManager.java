/*
 * Base for steps that create or replace a login's identity and certificate. It checks that a
 * directory and the identity registry are writable, generates a key pair from 256 random bytes,
 * obtains a certificate through the subclass's server call, writes certificate and private key
 * into a password-protected key store file named after the login, and adds or updates the registry
 * entry. Backup, copy, delete and rollback helpers let callers restore the earlier key store and
 * registry entry. The type parameter is the request object passed unchanged to the three abstract
 * server operations: create, activate and revoke. @SneakyThrows lets several methods throw checked
 * exceptions their signatures do not declare.
 */
package ch.hin.cs.client.identity2;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.NotificationException;
import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyData;
import ch.hin.cs.client.security.SubjectDetails;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.RandomSource;
import ch.hin.cs.client.security.factory.SecurityFactory;
import ch.hin.cs.client.upgrade.error.InvalidArchiveException;
import ch.hin.cs.client.upgrade.error.MissingArchiveException;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;

import java.io.File;
import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

abstract class AbstractIdentityManager<T> {

  private static final Logger    logger           = Logger.getLogger(AbstractIdentityManager.class);

  /**
   * Read for lookups, written by createIdentity, updateIdentity and rollbackIdentity; its
   * read-only flag gates checkRegistryWritable.
   */
  private IdentityRegistry       identityRegistry = null;

  /**
   * Default location for new key store files, and the fallback of resolveDirectory.
   */
  private File                   targetDirectory  = null;

  /**
   * Only the six-argument constructor sets this, so backupKeyStore needs an instance built with
   * that constructor.
   */
  private File                   backupDirectory  = null;

  private KeyStoreManager        keyStoreManager  = null;

  /**
   * Supplies the 256 bytes handed to key pair generation on each createKeyPair call.
   */
  private RandomSource      randomSource          = null;

  private CryptoProvider         cryptoProvider   = null;

  /**
   * The other checks run first in the delegated constructor, so a null target directory is
   * reported before a null backup directory.
   */
  public AbstractIdentityManager(File targetDirectory, File backupDirectory, CryptoProvider cryptoProvider, IdentityRegistry identityRegistry, KeyStoreManager keyStoreManager, RandomSource randomSource) {
    this(targetDirectory, cryptoProvider, identityRegistry, keyStoreManager, randomSource);

    if (backupDirectory == null) throw new IllegalArgumentException("The backup directory must not be 'null'!");

    this.backupDirectory = backupDirectory;
  }

  /**
   * Every argument is rejected when null, checked in this order; the first null found decides the
   * message.
   */
  public AbstractIdentityManager(File targetDirectory, CryptoProvider cryptoProvider, IdentityRegistry identityRegistry, KeyStoreManager keyStoreManager, RandomSource seedGenerator) {
    if (targetDirectory == null) throw new IllegalArgumentException("The target directory must not be 'null'!");

    if (cryptoProvider == null) throw new IllegalArgumentException("The CryptoProvider must not be 'null'!");

    if (keyStoreManager == null) throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");

    if (identityRegistry == null) throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");

    if (seedGenerator == null) throw new IllegalArgumentException("The SeedGenerator must not be 'null'!");

    this.targetDirectory = targetDirectory;
    this.cryptoProvider = cryptoProvider;
    this.identityRegistry = identityRegistry;
    this.keyStoreManager = keyStoreManager;
    this.randomSource = seedGenerator;
  }

  @SneakyThrows
  protected void checkDirectoryWritable(File directory) {
    // Existence is checked first so a missing directory gets its own message; after that, IoUtils
    // must confirm that 8192 bytes can be written there.
    if (directory.exists() == false) throw new InvalidArchiveException(MessageFormat.format("The directory >{0}< does not exist!", directory));

    if (IoUtils.canWriteBytesInDirectory(directory, 8192L) == false) throw new InvalidArchiveException(MessageFormat.format("The directory >{0}< is not writable!", directory));
  }

  @SneakyThrows
  protected void checkRegistryWritable() {
    // Only the registry's read-only flag is consulted; storage space is not checked here.
    if (identityRegistry.isReadOnly()) throw new MissingArchiveException("The identity registry storage is not writable");
  }

  /**
   * The directory is checked before the registry, so when both fail the directory error is the one
   * thrown.
   */
  protected void checkWritable(File directory) {
    checkDirectoryWritable(directory);
    checkRegistryWritable();
  }

  protected KeyPair createKeyPair() {
    // Each call draws fresh random bytes, so two calls give unrelated key pairs.
    return cryptoProvider.generateKeyPair(newRandomBytes());
  }

  @SneakyThrows
  protected void createIdentity(String loginName, String userName, String serialNumber, String organizationUnit) throws UpgradeStepException {
    // The recorded path always lies in targetDirectory, matching the file written by the
    // four-argument saveKeyStore.
    String keyStoreFileName = buildKeyStorePath(targetDirectory, loginName);

    try {
      Identity identity = new Identity(loginName);
      identity.setDisplayName(userName);
      identity.setKeyStorePath(keyStoreFileName);
      identity.setCertificateSerialNumber(serialNumber);
      identity.setType(organizationUnit);

      // A registry failure is wrapped as UpgradeStepException; nothing is written to disk here, so
      // only the registry entry is at stake.
      identityRegistry.addIdentity(identity);
    } catch (IdentityRegistryException e) {
      throw new UpgradeStepException("Could not create an identity!", e);
    }
  }

  protected void rollbackIdentity(String loginName) {
    try {
      // Failures are only logged, so a rollback never throws and the caller can go on restoring
      // other state.
      identityRegistry.removeIdentityByLoginName(loginName);
    } catch (IdentityRegistryException e) {
      logger.error("Could not remove the identity to restore the original state!", e);
    }
  }

  @SneakyThrows
  protected void updateIdentity(String loginName, File keyStoreFile, String serialNumber, String organizationUnit) throws UpgradeStepException {
    // find the identity in the registry
    Identity identity = null;

    try {
      // Any IllegalArgumentException thrown in this block is also wrapped as UpgradeStepException,
      // with a message about finding the identity.
      identity = identityRegistry.getIdentity(loginName);
      // The absolute path is stored, so later lookups do not depend on the working directory.
      identity.setKeyStorePath(keyStoreFile.getAbsolutePath());
      identity.setCertificateSerialNumber(serialNumber);
      // The display name is left unchanged; only path, serial number and type are replaced.
      identity.setType(organizationUnit);
      // don't change the name

      identityRegistry.updateIdentity(identity);
    } catch (IdentityRegistryException e) {
      throw new UpgradeStepException("Could not update the identity with login " + loginName, e);
    } catch (IllegalArgumentException e) {
      throw new UpgradeStepException("Could find existing identity with login " + loginName, e);
    }
  }

  protected File saveKeyStore(KeyPair keyPair, X509Certificate certificate, String loginName, char[] password) throws UpgradeStepException {
    // Writes into targetDirectory, the same place createIdentity records.
    return saveKeyStore(keyPair, certificate, loginName, password, targetDirectory);
  }

  @SneakyThrows
  protected File saveKeyStore(KeyPair keyPair, X509Certificate certificate, String loginName, char[] password, File directory) throws UpgradeStepException {
    // determine the key store file for the key pair
    String keyStorePath = buildKeyStorePath(directory, loginName);

    try {
      // Builds a new key store holding one entry with the certificate and private key under the
      // password; the same password protects the exported file.
      KeyStoreHandler keyStoreHandler = SecurityFactory.createKeyStoreAccess();
      keyStoreHandler.setEntry(certificate, keyPair.getPrivate(), password);

      keyStoreManager.exportKeyStore(keyStoreHandler, keyStorePath, password);
    } catch (KeyStoreException e) {
      throw new UpgradeStepException("Could not create or save the local key store to save the new certificate and private key!", e);
    } catch (IOException e) {
      throw new UpgradeStepException("Could not save the local key store to save the new certificate and private key!", e);
    }

    // Returns the absolute path that was written, suitable for updateIdentity.
    return new File(keyStorePath);
  }

  protected String buildKeyStorePath(File directory, String loginName) {
    // Example: directory /data and login jdoe give /data/jdoe.hin; a relative directory is
    // resolved against the working directory.
    return new File(directory, loginName + ".hin").getAbsolutePath();
  }

  /**
   * Revocation failures are only logged, with separate messages for server errors and connection
   * errors, so the caller's step is not aborted. A null certificate passes a null serial number on
   * to revokeCertificate.
   */
  protected void revokeTemporaryCertificate(X509Certificate certificate, T request) {
    try {
      String serialNumber = toSerialNumber(certificate);
      revokeCertificate(serialNumber, request);
    } catch (ApplicationException e) {
      logger.error("Could not revoke the temporary certificate!", e);
    } catch (NotificationException e) {
      logger.error("Could not connect to the server to revoke the temporary certificate!", e);
    }
  }

  abstract void revokeCertificate(String serialNumber, T request);

  private byte[] newRandomBytes() {
    return randomSource.generateRandomBytes(256);
  }

  @SneakyThrows
  protected File backupKeyStore(String loginName) throws UpgradeStepException {
    File backup = null;
    try {
      File keyStore = new File(identityRegistry.getIdentity(loginName).getKeyStorePath());
      backup = new File(ensureBackupDirectory(), keyStore.getName() + ".backup");
      keyStoreManager.copyFile(keyStore, backup);
    } catch (IOException e) {
      throw new UpgradeStepException("can't backup old keystore: " + e.getMessage(), e);
    }

    return backup;
  }

  protected void copyKeyStore(File from, File to) {
    try {
      // Unlike backupKeyStore, a failed copy is only logged and the caller continues.
      keyStoreManager.copyFile(from, to);
    } catch (IOException e) {
      logger.error(MessageFormat.format("Could not create a copy of the key store {0}.", from), e);
    }
  }

  private File ensureBackupDirectory() throws UpgradeStepException {
    // mkdir creates only the last path element, so a missing parent makes creation fail with an
    // UpgradeStepException; an existing directory must also be writable.
    if (backupDirectory.exists() == false) {
      boolean created = backupDirectory.mkdir();
      if (created == false) {
        throw new UpgradeStepException("can't create backup directory in " + backupDirectory.getAbsolutePath());
      }
    } else {
      if (backupDirectory.canWrite() == false) {
        throw new UpgradeStepException("can't write to backup directory in " + backupDirectory.getAbsolutePath());
      }
    }

    return backupDirectory;
  }

  @SneakyThrows
  protected void deleteBackupKeyStore(File backup) {
    try {
      // Unlike deleteKeyStore, a failed deletion is raised as UpgradeStepException.
      keyStoreManager.deleteFile(backup);
    } catch (IOException e) {
      throw new UpgradeStepException("error while deleting backup keyStore: " + e.getMessage(), e);
    }
  }

  protected void deleteKeyStore(File keyStoreFile) {
    try {
      keyStoreManager.deleteFile(keyStoreFile);
    } catch (IOException e) {
      logger.error(MessageFormat.format("Could not delete the key store {0}.", keyStoreFile), e);
    }
  }

  @SneakyThrows
  protected void activateNewCertificate(X509Certificate certificate, T request) throws UpgradeStepException {
    try {
      String serialNumber = toSerialNumber(certificate);
      activateCertificate(serialNumber, request);
    } catch (ApplicationException e) {
      throw new UpgradeStepException("An application exception occurred on the server, when trying to activate the new certificate!", e);
    } catch (NotificationException e) {
      throw new UpgradeStepException("Could not connect to the server to activate the new certificate!", e);
    }
  }

  abstract void activateCertificate(String serialNumber, T request);

  @SneakyThrows
  protected X509Certificate createCertificate(KeyPair keyPair, T request) {
    // The key data carries both keys and an empty SubjectDetails. The bytes from
    // createCertificateBytes are parsed into an X509Certificate, and its server and connection
    // exceptions are wrapped as UpgradeStepException.
    KeyData keyData = cryptoProvider.createKeyData(keyPair.getPublic(), keyPair.getPrivate(), new SubjectDetails());

    try {
      byte[] restrictedCertificateByte = createCertificateBytes(keyData, request);

      return cryptoProvider.parseCertificate(restrictedCertificateByte);
    } catch (ApplicationException e) {
      throw new UpgradeStepException("An application exception occurred on the server, when trying to create a new certificate!", e);
    } catch (NotificationException e) {
      throw new UpgradeStepException("Could not connect to the server to create a new certificate!", e);
    }
  }

  abstract byte[] createCertificateBytes(KeyData keyData, T request);

  public File getTargetDirectory() {
    return this.targetDirectory;
  }

  /**
   * Example: an identity registered with /old/jdoe.hin resolves to /old; an unregistered or empty
   * login resolves to targetDirectory.
   */
  protected File resolveDirectory(String loginName) {
    File result = getTargetDirectory();

    File keyStore = getKeyStoreFile(loginName);
    if (keyStore != null) {
      result = keyStore.getParentFile();
    }

    return result;
  }

  /**
   * A null or empty login returns null without asking the registry; a login the registry does not
   * know also gives null.
   */
  protected String getCertificateSerialNumber(String loginName) {
    // find the identity in the registry
    Identity identity = null;

    if (loginName != null && loginName.length() > 0) {
      identity = identityRegistry.getIdentity(loginName);
      if (identity != null) return identity.getCertificateSerialNumber();
    }

    return null;
  }

  /**
   * Returns null for a null certificate instead of failing, so callers can pass an optional
   * certificate.
   */
  protected String toSerialNumber(X509Certificate certificate) {
    if (certificate == null) {
      return null;
    }

    CertificateDetails details = new CertificateDetails();
    return details.getSerialNumber(certificate);
  }

  protected String toSubjectOrganizationUnit(X509Certificate certificate) {
    if (certificate == null) {
      return null;
    }

    CertificateDetails details = new CertificateDetails();
    return details.getSubjectOrganizationUnit(certificate);
  }

  protected File getKeyStoreFile(String loginName) {
    Identity identity = findIdentity(loginName);
    if (identity != null) {
      return new File(identity.getKeyStorePath());
    } else {
      return null;
    }
  }

  /**
   * A null or empty login returns null without a registry lookup.
   */
  protected Identity findIdentity(String loginName) {
    if (loginName != null && loginName.length() > 0) {
      return identityRegistry.getIdentity(loginName);
    } else {
      return null;
    }
  }

}
