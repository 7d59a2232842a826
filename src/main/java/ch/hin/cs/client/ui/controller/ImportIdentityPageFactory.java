/*
 * Builds the five steps of the identity import wizard from a fixed set of services kept in fields.
 * Each create method makes one step controller and passes it the hosting window's panel as its
 * wizard host. createPages makes a single new DefaultAccount and hands that same object to all
 * five steps, which is how values set in one step reach the others. The returned array lists them
 * in this order: choose key store, validate certificate, copy and register, edit comment,
 * registration.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.ui.account.DefaultAccount;
import ch.hin.cs.client.ui.widgets.AbstractStep;

public class ImportIdentityPageFactory {

    private Platform application;
    /**
     * Holds the Authenticator; only createIdentityPage uses it.
     */
    private Authenticator fileManager;
    private IdentityRegistry identityRegistry;
    private KeyStoreHandler importService;
    private KeyStoreManager keyStoreFileManager;
    /**
     * Holds the CertificateAuthenticator; only the certificate validation step receives it.
     */
    private CertificateAuthenticator importSettings;
    /**
     * Holds the Configuration; only the registration step receives it.
     */
    private Configuration identityImportContext;

    /**
     * New instance.
     */
    public ImportIdentityPageFactory(
        Platform application,
        Authenticator fileManager,
        IdentityRegistry identityRegistry,
        KeyStoreHandler importService,
        KeyStoreManager keyStoreFileManager,
        CertificateAuthenticator importSettings,
        Configuration identityImportContext) {
        super();
        this.application = application;
        this.fileManager = fileManager;
        this.identityRegistry = identityRegistry;
        this.importService = importService;
        this.keyStoreFileManager = keyStoreFileManager;
        this.importSettings = importSettings;
        this.identityImportContext = identityImportContext;
    }

    /**
     * Each call creates a fresh DefaultAccount, so the returned steps share state with each other
     * but not with steps from an earlier call.
     */
    public AbstractStep<?>[] createPages(DialogWindow wizard) {
        DefaultAccount importData = new DefaultAccount();

        return new AbstractStep<?>[] {
            createImportTypePage(wizard, importData),
            createSummaryPage(wizard, importData),
            createImportAction(wizard, importData),
            createEditCommentPage(wizard, importData),
            createIdentityPage(wizard, importData) };
    }

    public ImportIdentityChooseKeyStoreController createImportTypePage(DialogWindow wizard, DefaultAccount importData) {
        return new ImportIdentityChooseKeyStoreController(importData, importService, keyStoreFileManager,
                wizard.getPanel());
    }

    public ValidateCertificateController createSummaryPage(DialogWindow wizard, DefaultAccount importData) {
        return new ValidateCertificateController(importData, importSettings, wizard.getPanel());
    }

    public ImportIdentitySelectImportTypeController createImportAction(DialogWindow wizard, DefaultAccount importData) {
        // The key store directory passed in is the absolute path of the application's install
        // directory. A new OverwriteConfirmationDialog is created on each call and is asked before
        // an existing key store at a custom location is replaced.
        return new ImportIdentitySelectImportTypeController(importData, identityRegistry, application
                .getInstallDirectory().getAbsolutePath(), keyStoreFileManager, new OverwriteConfirmationDialog(),
                wizard.getPanel());
    }

    public ImportIdentityEditCommentController createEditCommentPage(DialogWindow wizard, DefaultAccount importData) {
        return new ImportIdentityEditCommentController(importData, identityRegistry, wizard.getPanel());
    }

    public RegistrationController createIdentityPage(DialogWindow wizard, DefaultAccount importData) {
        return new RegistrationController(wizard.getPanel(), importData, fileManager,
                identityRegistry, null, identityImportContext);
    }
}
