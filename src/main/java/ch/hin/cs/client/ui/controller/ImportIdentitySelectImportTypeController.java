package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.ui.account.DefaultAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ImportIdentitySelectImportTypeView;
import ch.hin.cs.client.ui.views.ImportIdentitySelectImportTypeView.ImportType;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Controller that handles the final copying of the identity to its new location.
 */
public class ImportIdentitySelectImportTypeController extends AbstractStep<ImportIdentitySelectImportTypeView> {
    private static final Logger logger = Logger.getLogger(ImportIdentitySelectImportTypeController.class);

    private DefaultAccount importData;
    private IdentityRegistry identityRegistry;
    private String keyStoreDirectory;
    private KeyStoreManager pkcs12Manager;
    private OverwriteConfirmation overwriteConfirmation;

    public ImportIdentitySelectImportTypeController(DefaultAccount importData, IdentityRegistry identityRegistry,
            String keyStoreDirectory, KeyStoreManager pkcs12Manager, OverwriteConfirmation overwriteConfirmation,
            WizardHost wizard) {
        super(wizard, new ImportIdentitySelectImportTypeView(importData));
        if (importData == null) {
            throw new IllegalArgumentException("The ImportIdentityData must not be 'null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (keyStoreDirectory == null) {
            throw new IllegalArgumentException("The default key store directory must not be 'null'!");
        }
        if (pkcs12Manager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }
        if (overwriteConfirmation == null) {
            throw new IllegalArgumentException("The ConfirmOverwriteFile must not be 'null'!");
        }

        this.importData = importData;
        this.identityRegistry = identityRegistry;
        this.keyStoreDirectory = keyStoreDirectory;
        this.pkcs12Manager = pkcs12Manager;
        this.overwriteConfirmation = overwriteConfirmation;

        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        // The user field of the import data holds the path of the chosen key store; it is made
        // absolute so that messages and the stored identity carry a full path.
        File originalKeyStore = new File(importData.getUser());
        originalKeyStore = originalKeyStore.getAbsoluteFile();

        // First of all, check for the target of the copy operation, to verify
        // the preconditions are met (validate, check that possible overwrite is intended, etc.)
        File copyTarget = resolveKeyStoreFile(originalKeyStore);
        // A null target means the user declined to overwrite, and a failed check has already set a
        // message; either way the step stays open.
        if (copyTarget == null || !isCopyTargetValid(originalKeyStore, copyTarget)) {
            return;
        }

        // Copy the key store
        boolean deleteKeyStore = false;
        try {
            // This is a reference comparison: only IMPORT_USE_DIRECTLY returns the very same File
            // object, and then the key store is used in place without copying.
            if (copyTarget != originalKeyStore) {
                pkcs12Manager.copyFile(originalKeyStore, copyTarget);
                deleteKeyStore = true;
            }
        } catch (IOException e) {
            logger.error("Could not copy the key store", e);
            page.setMessage(Messages.formatMessage(
                    "ImportIdentitySelectImportTypeController.errorCannotCopyKeyStore", copyTarget
                            .getParentFile().getAbsolutePath()));
            return;
        }

        // Get the existing identity, to copy settings to the new one
        Identity oldIdentity = identityRegistry.getIdentity(importData.getTitle());
        boolean oldIdentityWasActive = importData.getTitle().equals(identityRegistry.getActiveLoginName());

        // The finally block deletes the copy on every early return after copying, such as a failed
        // removal or a failed registration.
        try {
            // Remove the existing identity with the same login name
            try {
                // The new identity gets the same login name as the old one, so the old one is
                // removed first. If the new identity then fails to register, the old one is
                // added back, and made active again if it was.
                removeOldIdentity(importData.getTitle());
            } catch (IdentityRegistryException e) {
                logger.error("Could not remove the old identity with login name: " + importData.getTitle(), e);
                page.setMessage(Messages.formatMessage(
                        "ImportIdentitySelectImportTypeController.errorCannotRemoveOldIdentity",
                        importData.getTitle()));
                return;
            }

            // Create the new identity and register it
            try {
                Identity newIdentity = new Identity(importData.getTitle());
                newIdentity.setKeyStorePath(copyTarget.getAbsolutePath());
                newIdentity.setCertificateSerialNumber(importData.getDescription());
                // When an old identity exists, its kind replaces this value below.
                newIdentity.setAccountKind(importData.getKind());
                newIdentity.setAccessMode(importData.getMode());
                newIdentity.setType(importData.getNote());

                // Copy comment and kind of the old identity
                if (oldIdentity != null) {
                    newIdentity.setComment(oldIdentity.getComment());
                    newIdentity.setAccountKind(oldIdentity.getAccountKind());
                }

                identityRegistry.addIdentity(newIdentity);
                // The copy is now in use and must be kept
                deleteKeyStore = false;
            } catch (IdentityRegistryException e) {
                logger.error("Could not import the identity", e);
                if (oldIdentity != null) {
                    try {
                        identityRegistry.addIdentity(oldIdentity);
                        if (oldIdentityWasActive) {
                            identityRegistry.setActiveIdentity(oldIdentity.getLoginName());
                        }
                    } catch (IdentityRegistryException e2) {
                        logger.error("Could not restore the old identity with login name: " + importData.getTitle(), e2);
                    }
                }
                page.setMessage(Messages.getMessage("ImportIdentitySelectImportTypeController.errorCannotUpdateIdentityRegistry"));
                return;
            }

            // Set this as the active identity
            try {
                // A failure to activate is only logged, and the import still completes.
                identityRegistry.setActiveIdentity(importData.getTitle());
            } catch (IdentityRegistryException e) {
                logger.error("Could not set the active identity", e);
            }

            // Success
            super.completeOk();

        } finally {
            // If we failed, delete our copy again
            if (deleteKeyStore) {
                try {
                    // A failed delete is only logged, and the copied file stays on disk.
                    pkcs12Manager.deleteFile(copyTarget);
                } catch (IOException e) {
                    logger.error("Could not delete the copy of the key store: " + copyTarget.getAbsolutePath(), e);
                }
            }
        }

    }

    /**
     * Each failed check sets its own message on the page before returning false.
     */
    private boolean isCopyTargetValid(File originalKeyStore, File copyTarget) {
        // The original key store must exist
        if (!pkcs12Manager.isKeyStoreFile(originalKeyStore.getAbsolutePath())) {
            logger.error("The key store does not exist: " + originalKeyStore.getAbsolutePath());
            page.setMessage(Messages.getMessage("ImportIdentitySelectImportTypeController.errorKeyStoreNotFound"));
            return false;
        }

        // The destination directory of the copy must exist
        if (copyTarget != originalKeyStore) {
            File destinationDirectory = copyTarget.getParentFile();
            if (!pkcs12Manager.exists(destinationDirectory.getAbsolutePath())) {
                logger.error("The destination directory does not exist: " + destinationDirectory.getAbsolutePath());
                page.setMessage(Messages.getMessage("ImportIdentitySelectImportTypeController.errorDestinationDirectoryDoesNotExist"));
                return false;
            }
        }

        // Everything is just fine
        return true;
    }

    /**
     * Determines the target key store file for the selected import type.
     * 
     * @param originalKeyStore the key store chosen for import
     * @return the target file, or <code>null</code> if the user declined to overwrite an existing file
     */
    private File resolveKeyStoreFile(File originalKeyStore) {
        ImportType type = page.getImportType();
        // The same File object is returned here on purpose, because completeOk relies on reference
        // identity to skip the copy.
        if (type == ImportType.IMPORT_USE_DIRECTLY) {
            return originalKeyStore;

        } else if (type == ImportType.IMPORT_DEFAULT_DIRECTORY) {
            // The factory passes the application's install directory as this directory.
            File hinClientDirectory = new File(keyStoreDirectory);
            File target = new File(hinClientDirectory, originalKeyStore.getName());
            target = findFreeFileName(target);
            return target.getAbsoluteFile();

        } else if (type == ImportType.IMPORT_CUSTOM_FILE) {
            String customLocation = page.getDirectory();
            // Confirmation is asked only when a key store file already exists at that path; any
            // other existing file is not confirmed here.
            if (pkcs12Manager.isKeyStoreFile(customLocation) && !overwriteConfirmation.confirm(customLocation, getPage().getComponent())) {
                return null;
            }
            return new File(customLocation);

        } else {
            // This is reached only for an import type not handled above.
            throw new IllegalStateException("Unknown import type");
        }
    }

    /**
     * Returns a unique file that points to an unused file nearby.
     * 
     * @param targetFile preferred filename
     * @return alternative filename, if required
     */
    private File findFreeFileName(File targetFile) {
        // A name counts as taken only while a key store file exists under it.
        if (!pkcs12Manager.isKeyStoreFile(targetFile.getAbsolutePath())) {
            return targetFile;
        }

        File directory = targetFile.getParentFile();
        String name = targetFile.getName();
        String prefix = name;
        String suffix = "";
        // The split is at the last dot, so "id.old.p12" gives prefix "id.old" and suffix ".p12",
        // and the next candidate is "id.old1.p12". A name without a dot, such as "id", gives
        // "id1".
        int lastDot = name.lastIndexOf('.');
        if (lastDot != -1) {
            prefix = name.substring(0, lastDot);
            suffix = name.substring(lastDot);
        }

        int i = 1;
        // The counter has no upper bound; the loop ends at the first number whose name is not a
        // key store file.
        while (true) {
            targetFile = new File(directory, prefix + i + suffix);
            if (!pkcs12Manager.isKeyStoreFile(targetFile.getAbsolutePath())) {
                return targetFile;
            }
            i++;
        }
    }

    private void removeOldIdentity(String login) throws IdentityRegistryException {
        Identity i = identityRegistry.getIdentity(login);
        // If no identity has this login name, nothing is removed and no exception is thrown.
        if (i != null) {
            logger.info("Removing the existing old identity with login name " + login);
            identityRegistry.removeIdentity(i);
        }
    }

}
