/*
 * Runs the identity import wizard. The constructor only builds an ImportIdentityPageFactory from
 * the services. start opens a titled DialogWindow over the given window, creates one
 * DefaultAccount shared by all steps, adds the five step controllers in order and shows the
 * dialog. Each start call builds a new dialog and new import data, so a second run does not see
 * values from the first.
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
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Wizard for importing new identities.
 */
public class ImportIdentityWizardController extends AbstractWizard {

    /** First page: Select the PKCS#12 key store. */
    private ImportIdentityChooseKeyStoreController importTypePage;

    /** Data page: Show a summary */
    private ValidateCertificateController summaryPage;

    /** Action page: Copy the identity to its final location */
    private ImportIdentitySelectImportTypeController importAction;

    /** Edit page */
    private ImportIdentityEditCommentController editCommentPage;

    /** Last page: Login */
    private RegistrationController identityPage;

    /**
     * Created once in the constructor and reused by every start call; it holds the services that
     * each step needs.
     */
    private ImportIdentityPageFactory pageFactory;

    /**
     * New instance.
     */
    public ImportIdentityWizardController(Platform application, Authenticator fileManager,
            IdentityRegistry identityRegistry, KeyStoreHandler importService, KeyStoreManager keyStoreFileManager,
            CertificateAuthenticator importSettings, Configuration identityImportContext) {
        pageFactory = new ImportIdentityPageFactory(application, fileManager, identityRegistry, importService,
                keyStoreFileManager, importSettings, identityImportContext);
    }

    /**
     * Starts the import wizard.
     * 
     * @param window the hosting window
     */
    public void start(BaseWindow window) {
        // Assigns the wizard field inherited from AbstractWizard; it is replaced on each call to
        // start.
        wizard = new DialogWindow(window, Messages.getMessage("ImportIdentityWizard.Title"));

        // The same object goes to every step, so the key store path, title and other values set by
        // one step are read by the later ones.
        DefaultAccount importData = new DefaultAccount();
        importTypePage = wizard.addController(pageFactory.createImportTypePage(wizard, importData));
        summaryPage = wizard.addController(pageFactory.createSummaryPage(wizard, importData));
        importAction = wizard.addController(pageFactory.createImportAction(wizard, importData));
        editCommentPage = wizard.addController(pageFactory.createEditCommentPage(wizard, importData));

        identityPage = wizard.addController(pageFactory.createIdentityPage(wizard, importData));

        // The dialog is shown only after all five controllers have been added.
        wizard.show();
    }
}
