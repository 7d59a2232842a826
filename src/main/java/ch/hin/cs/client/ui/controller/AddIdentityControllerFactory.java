/*
 * Builds the six wizard steps of the add-identity dialog from the services handed to its
 * constructor. Each create method binds one step to the dialog's panel and to an EditableAccount
 * that the caller passes in, so all steps of one dialog read and fill the same account.
 * createControllers makes a fresh locked account and returns the steps in dialog order: login
 * authentication, summary, passphrase, key generation, certificate validation and finish. The
 * factory keeps no per-dialog state, so one instance can build the steps for any number of
 * dialogs.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.ui.account.EditableAccount;
import ch.hin.cs.client.ui.renew.summary.RenewSummaryController;
import ch.hin.cs.client.ui.widgets.AbstractStep;

/**
 * Factory for the controllers used in the add identity dialog.
 */
public class AddIdentityControllerFactory {

    private Authenticator authManager;

    private CertificateAuthenticator certificateFacade;

    private IdentityRegistry identityRegistry;

    /**
     * Passed as is to both the authentication step and the key generation step.
     */
    private IdentityRegistrar keyStore;

    private PassphraseRule passphraseChecker;

    private Configuration configuration;

    /**
     * Supplies the install file for the authentication step and a desktop object for the finish
     * step.
     */
    private Platform applicationSettings;

    public AddIdentityControllerFactory(Authenticator authManager,
            CertificateAuthenticator certificateFacade, IdentityRegistry identityRegistry, IdentityRegistrar keyStore,
            PassphraseRule passphraseChecker, Configuration configuration,
            Platform applicationSettings) {

        this.authManager = authManager;
        this.certificateFacade = certificateFacade;
        this.identityRegistry = identityRegistry;
        this.keyStore = keyStore;
        this.passphraseChecker = passphraseChecker;
        this.applicationSettings = applicationSettings;
        this.configuration = configuration;

    }

    public RegistrationAuthenticationController createRegistrationController(
            DialogWindow registrationWizard, EditableAccount regData) {

        // The authentication step also gets the install file "reg-pass-attempts.json" from the
        // platform, looked up again on each call.
        return new RegistrationAuthenticationController(identityRegistry, regData, keyStore, registrationWizard
                .getPanel(), applicationSettings.getInstallFile("reg-pass-attempts.json")); //$NON-NLS-1$ 
    }

    public RenewSummaryController createSummaryController(
            DialogWindow registrationWizard, EditableAccount regData) {

        return new RenewSummaryController(regData, registrationWizard
                .getPanel());
    }

    public RegistrationPassphraseController createPassphraseController(
            DialogWindow registrationWizard, EditableAccount regData) {
        return new RegistrationPassphraseController(regData, registrationWizard.getPanel(), passphraseChecker);
    }

    public RegistrationCertificateGenerationController createKeyStoreController(
            DialogWindow registrationWizard, EditableAccount regData) {

        return new RegistrationCertificateGenerationController(regData, keyStore, registrationWizard
                .getPanel());
    }

    public ValidateCertificateController createCertificateController(
            DialogWindow registrationWizard, EditableAccount regData) {

        return new ValidateCertificateController(regData, certificateFacade, registrationWizard.getPanel());
    }

    public RegistrationController createFinishController(DialogWindow registrationWizard, EditableAccount regData) {

        // createDesktop is called once for each finish step created here.
        return new RegistrationController(registrationWizard.getPanel(), regData, authManager, identityRegistry,
                applicationSettings.createDesktop(), configuration);
    }

    /**
     * Returns an array containing the controllers necessary for the add identity dialog.
     * 
     * @param dialogWindow
     *            The prepared Dialog Window.
     * 
     * @return An array of all controllers.
     */
    public AbstractStep<?>[] createControllers(DialogWindow dialogWindow) {

        // Locked before any step sees it; the certificate validation step later passes this flag
        // to the authenticator.
        EditableAccount regData = new EditableAccount();
        regData.setLocked(true);
        // The array lists the steps in dialog order, and every step shares regData, so values set
        // by an earlier step are visible to the later ones.
        return new AbstractStep<?>[] { createRegistrationController(dialogWindow, regData),
                createSummaryController(dialogWindow, regData), createPassphraseController(dialogWindow, regData),
                createKeyStoreController(dialogWindow, regData), createCertificateController(dialogWindow, regData),
                createFinishController(dialogWindow, regData) };
    }
}
