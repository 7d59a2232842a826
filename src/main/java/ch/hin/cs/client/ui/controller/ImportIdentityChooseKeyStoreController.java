/*
 * Wizard step where the user picks a PKCS#12 key-store file and enters its passphrase. On success
 * it fills a DefaultAccount with the login name, file path, a copy of the passphrase, the serial
 * number and the organisational unit, then completes. completeOk checks the file type and the
 * passphrase, reads the certificate data through a KeyStoreInspector, and keeps the step open with
 * a message on each failure. The passphrase array taken from the view is cleared in a finally
 * block on every path.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.PassphraseUtil;
import ch.hin.cs.client.ui.account.DefaultAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.FileSelectionView;
import ch.hin.cs.client.ui.views.ImportIdentityChooseKeyStoreView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import com.sun.jna.Platform;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Steuert die Auswahl des PKCS#12-Schlüsselbunds.
 */
public class ImportIdentityChooseKeyStoreController extends AbstractStep<ImportIdentityChooseKeyStoreView> {
    private static final Logger logger = Logger.getLogger(ImportIdentityChooseKeyStoreController.class);

    private DefaultAccount importData;
    private KeyStoreHandler store;
    private KeyStoreManager fileManager;

    public ImportIdentityChooseKeyStoreController(DefaultAccount importData, KeyStoreHandler store, KeyStoreManager fileManager, WizardHost host) {
        // JNA's Platform.isMac() selects the view before the arguments are checked, because the
        // view has to be passed to the superclass constructor.
        super(host, Platform.isMac() ? new FileSelectionView() : new ImportIdentityChooseKeyStoreView());

        if (importData == null) {
            throw new IllegalArgumentException("The ImportIdentityData must not be 'null'!");
        }

        if (store == null) {
            throw new IllegalArgumentException("The PKCS12Store must not be 'null'!");
        }

        if (fileManager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }

        this.importData = importData;
        this.store = store;
        this.fileManager = fileManager;

        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        char[] passphrase = page.getPassphrase();

        try {
            String path = page.getFileName();
            // A file that is not a key store returns without a message; the finally block still
            // clears the passphrase.
            if (!fileManager.isKeyStoreFile(path)) {
                return;
            }

            KeyStoreInspector inspector = new KeyStoreInspector(store, fileManager);

            try {
                if (inspector.checkKeyStorePassphrase(path, passphrase)) {
                    // All inspector reads take the same path and passphrase, which have just been
                    // checked.
                    final String loginName = inspector.getLoginName(path, passphrase);

                    if (loginName != null && loginName.length() > 0) {
                        importData.setTitle(loginName);
                        importData.setUser(path);

                        // A copy is stored because the array read from the view is cleared in the
                        // finally block below.
                        importData.setPassword(Arrays.copyOf(passphrase, passphrase.length));

                        importData.setDescription(inspector.getSerialNumberHex(path, passphrase));
                        importData.setNote(inspector.getSubjectOrganizationUnit(path, passphrase));

                        // The step is completed only on this path, with a non-empty login name.
                        super.completeOk();
                    } else {
                        page.setMessage(Messages.getMessage("ImportIdentityChooseKeyStoreController.ErrorCouldNotFindLoginName"));
                    }
                } else {
                    page.showWrongPassphrase();
                    // After a wrong passphrase the page shows the error and is activated again, so
                    // the user can retry.
                    page.activate();
                }

            } catch (IOException e) {
                // Any read failure from the inspector ends here; the step stays open with a
                // localized message.
                logger.warn("Could not read the key store!", e);
                page.setMessage(Messages.getMessage("ImportIdentityChooseKeyStoreController.ErrorCouldNotReadKeyStore"));
            }
        } finally {
            // Das Passwort sollte gelöscht sein.
            PassphraseUtil.clearPassphrase(passphrase);
        }
    }
}
