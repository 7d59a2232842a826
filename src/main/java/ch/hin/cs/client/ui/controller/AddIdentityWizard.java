/*
 * Opens the add-identity dialog on a parent window. The constructor only stores a controller
 * factory; start then creates the dialog, one locked EditableAccount shared by all steps, and the
 * six steps through the factory, adding each to the dialog before it is shown. Each field keeps
 * the step returned by addController, typed to its controller class. Calling start again builds a
 * new dialog and account and overwrites every field.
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
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Wizard that coordinates the controllers for adding an identity.
 */
public class AddIdentityWizard extends AbstractWizard {

    private RegistrationAuthenticationController registrationController;
    private RenewSummaryController summaryController;
    private RegistrationPassphraseController passphraseController;
    private RegistrationCertificateGenerationController keyStoreController;
    private ValidateCertificateController certificateController;
    private RegistrationController finishController;
    private AddIdentityControllerFactory controllerFactory;

    /**
     * @param authenticator
     *            The AuthenticationManager.
     * @param certificateAuthenticator
     *            The CertificateAuthenticator.
     * @param identityRegistry
     *            The IdentityRegistry.
     * @param identityRegistrar
     *            The IdentityRegistrar.
     * @param passphraseRule
     *            The passphrase rule.
     * @param configuration
     *            The configuration.
     * @param applicationSettings
     *            The platform settings.
     */
    public AddIdentityWizard(Authenticator authenticator, CertificateAuthenticator certificateAuthenticator,
            IdentityRegistry identityRegistry, IdentityRegistrar identityRegistrar, PassphraseRule passphraseRule,
            Configuration configuration, Platform applicationSettings) {

        // All services are handed to the factory; the wizard keeps no direct reference to them.
        controllerFactory = new AddIdentityControllerFactory(authenticator,
                certificateAuthenticator, identityRegistry, identityRegistrar,
                passphraseRule, configuration, applicationSettings);
    }

    /**
     * Initializes and starts the AddIdentityWizard.
     * 
     * @param parent
     *            The parent BaseWindow.
     */
    public void start(BaseWindow parent) {

        // create the Windows
        wizard = new DialogWindow(parent, Messages.getMessage("RegistrationWizard.TitleAddIdentity"));

        // Create the shared RegistrationData.
        EditableAccount registrationData = new EditableAccount();
        // Same setup as the factory's createControllers: the account starts locked, and this flag
        // later reaches the certificate authenticator.
        registrationData.setLocked(true);

        // Create the Controllers
        registrationController = wizard.addController(controllerFactory.createRegistrationController(wizard,
                registrationData));
        // Every step gets the same account object, so data entered in one step reaches the steps
        // added after it.
        summaryController = wizard.addController(controllerFactory.createSummaryController(wizard, registrationData));
        passphraseController = wizard.addController(controllerFactory.createPassphraseController(wizard,
                registrationData));
        keyStoreController = wizard.addController(controllerFactory.createKeyStoreController(wizard, registrationData));
        certificateController = wizard.addController(controllerFactory.createCertificateController(wizard,
                registrationData));
        // The finish step is added last; it is built with the authenticator, registry, a desktop
        // object and the configuration.
        finishController = wizard.addController(controllerFactory.createFinishController(wizard, registrationData));

        // Called only after all six steps have been added to the dialog.
        wizard.show();
    }
}
