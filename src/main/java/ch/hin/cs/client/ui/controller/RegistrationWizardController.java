package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Wizard to get a first certificate: its first page offers the registration of a new identity and
 * the import of an existing one, and the chosen steps follow in the same dialog.
 */
public class RegistrationWizardController extends AbstractWizard {

    private AddIdentityControllerFactory registrationFactory;
    private ImportIdentityPageFactory importFactory;

    public RegistrationWizardController(Authenticator authenticator, CertificateAuthenticator certificateAuthenticator,
            IdentityRegistrar identityRegistrar, PassphraseRule passphraseRule, Platform platform,
            IdentityRegistry identityRegistry, KeyStoreHandler keyStore, KeyStoreManager keyStoreFileManager,
            ManagedConfiguration configuration) {
        registrationFactory = new AddIdentityControllerFactory(authenticator, certificateAuthenticator, identityRegistry,
                identityRegistrar, passphraseRule, configuration, platform);
        importFactory = new ImportIdentityPageFactory(platform, authenticator, identityRegistry, keyStore,
                keyStoreFileManager, certificateAuthenticator, configuration);
    }

    /**
     * Opens the wizard. Each start creates a new dialog; the steps of the chosen way are built when
     * the user chooses it.
     * 
     * @param parent
     *            the parent window, may be null
     */
    public void startCertificateWizard(BaseWindow parent) {
        final DialogWindow dialog = new DialogWindow(parent, Messages.getMessage("RegistrationWizard.TitleCertificate"));
        wizard = dialog;
        dialog.addController(new RegistrationChoiceController(dialog.getPanel(),
                () -> registrationFactory.createControllers(dialog), () -> importFactory.createPages(dialog)));
        dialog.show();
    }
}
