package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.PassphraseUtil;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.KeystoreFileView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.File;
import java.io.IOException;
import java.security.KeyStoreException;

import org.apache.log4j.Logger;

/**
 * Writes the key store of an identity to the file chosen on the page. The passphrase entered must
 * open the identity's key store; the written file is protected by the same passphrase.
 */
public class ExportIdentityController extends AbstractStep<KeystoreFileView> {

    private static final Logger logger = Logger.getLogger(ExportIdentityController.class);

    private String loginName;
    private IdentityRegistry identityRegistry;
    private KeyStoreHandler keyStore;
    private KeyStoreManager keyStoreFileManager;
    private OverwriteConfirmation overwriteConfirmation = new OverwriteConfirmationDialog();

    public ExportIdentityController(String loginName, IdentityRegistry identityRegistry, KeyStoreHandler keyStore,
            KeyStoreManager keyStoreFileManager, KeystoreFileView view, WizardHost wizardHost) {
        super(wizardHost, view);

        if (loginName == null) {
            throw new IllegalArgumentException("The login name must not be 'null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (keyStore == null) {
            throw new IllegalArgumentException("The PKCS12Store must not be 'null'!");
        }
        if (keyStoreFileManager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }

        this.loginName = loginName;
        this.identityRegistry = identityRegistry;
        this.keyStore = keyStore;
        this.keyStoreFileManager = keyStoreFileManager;

        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        char[] passphrase = page.getPassphrase();

        try {
            if (page.getFileName().trim().isEmpty()) {
                page.setMessage(Messages.getMessage("ExportIdentityController.errorNoFile"));
                return;
            }
            File target = new File(page.getFileName()).getAbsoluteFile();
            if (passphrase.length == 0) {
                page.showEmptyPassphrase();
                return;
            }

            Identity identity = identityRegistry.getIdentity(loginName);
            KeyStoreInspector inspector = new KeyStoreInspector(keyStore, keyStoreFileManager);
            if (!inspector.checkKeyStorePassphrase(identity.getKeyStorePath(), passphrase)) {
                page.showWrongPassphrase();
                return;
            }

            // An existing key store is replaced only when the user agrees; the identity's own file
            // is never written over.
            File source = new File(identity.getKeyStorePath()).getAbsoluteFile();
            if (!target.equals(source)) {
                if (keyStoreFileManager.isKeyStoreFile(target.getPath())
                        && !overwriteConfirmation.confirm(target.getPath(), page.getComponent())) {
                    return;
                }
                // The inspector has loaded the identity's key store into the handler.
                keyStoreFileManager.exportKeyStore(keyStore, target.getPath(), passphrase);
            }
            exported(identity, source, target);
            super.completeOk();

        } catch (IOException | KeyStoreException e) {
            logger.error("Could not write the key store of " + loginName, e);
            page.setMessage(Messages.getMessage("ExportIdentityController.errorCouldNotWriteKeyStore"));
        } finally {
            PassphraseUtil.clearPassphrase(passphrase);
        }
    }

    /**
     * Called once the key store has been written to the target; the export keeps the original.
     */
    protected void exported(Identity identity, File source, File target) throws IOException {
    }

    protected IdentityRegistry getIdentityRegistry() {
        return identityRegistry;
    }

    protected KeyStoreManager getKeyStoreFileManager() {
        return keyStoreFileManager;
    }
}
