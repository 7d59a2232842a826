package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Wizard for changing the passphrase.
 * 
 */
public class ChangePassphraseWizard extends AbstractWizard {

    private IdentityRegistry identityRegistry;
    private PassphraseRule passphraseStrengthChecker;
    private PassphrasePolicy passphrasePolicy;
    private KeyStoreHandler pkcs12Store;
    private KeyStoreManager pkcs12StoreFileManager;
    private ChangePassphraseController changePassphraseController;
    private ImportIdentityMessageController finishedView;

    /**
     * Creates a new {@link ChangePassphraseWizard} passing in the required collaborators.
     * 
     * @param identityRegistry
     *            a {@link IdentityRegistry} used to load the identity.
     * @param passphraseStrengthChecker
     *            a {@link PassphraseRule} used to check if the passphrase is strong enough.
     * @param passphrasePolicy
     *            {@link PassphrasePolicy} used to clear an expiry for a given identity after the passphrase was
     *            changed.
     * @param pkcs12Store
     *            a {@link KeyStoreHandler} used to manipulate the key pair.
     * @param pkcs12StoreFileManager
     *            a {@link KeyStoreManager} used to store the key pair.
     */
    public ChangePassphraseWizard(IdentityRegistry identityRegistry,
            PassphraseRule passphraseStrengthChecker, PassphrasePolicy passphrasePolicy, KeyStoreHandler pkcs12Store,
            KeyStoreManager pkcs12StoreFileManager) {
        // Nothing is checked here. ChangePassphraseController rejects a null registry, rule, store
        // or file manager when start builds it.
        this.identityRegistry = identityRegistry;
        this.passphraseStrengthChecker = passphraseStrengthChecker;
        this.passphrasePolicy = passphrasePolicy;
        this.pkcs12Store = pkcs12Store;
        this.pkcs12StoreFileManager = pkcs12StoreFileManager;
    }

    public void start(FrameWindow window, Identity identity) {
        // Same as starting with no error message.
        start(window, identity, null);
    }

    /**
     * Starts the wizard.
     * 
     * @param window
     *            the window to use as the parent.
     * @param identity
     *            the identity for which to change the passphrase; must not be {@code null}.
     * @param errorMessage
     *            an optional error message displayed in the first page.
     * @throws IllegalArgumentException
     *             thrown in case the given identity is {@code null}.
     */
    public void start(FrameWindow window, Identity identity, String errorMessage) {
        if (identity == null) {
            throw new IllegalArgumentException(
                    "Cannot change the passphrase for an identity which is 'null'!");
        }
        String loginName = identity.getLoginName();
        // Each start creates a new dialog and new controllers, replacing those kept from an
        // earlier start.
        wizard = new DialogWindow(window, Messages.getMessage("ChangePassphraseWizard.TitleChangePassphrase"));
        // Pages appear in the order added: the passphrase change page, then the finished message.
        // The finished message is filled with the login name.
        changePassphraseController = wizard.addController(new ChangePassphraseController(loginName, identityRegistry,
                pkcs12Store, pkcs12StoreFileManager, passphraseStrengthChecker, passphrasePolicy,
                wizard.getPanel()));
        finishedView = wizard.addController(new ImportIdentityMessageController("ChangePassphraseView.TitleFinished",
                "ChangePassphraseView.MessageFinished", new String[] { loginName }, wizard.getPanel()));
        // A null or empty message leaves the first page without error text.
        if (errorMessage != null && !errorMessage.isEmpty()) {
            changePassphraseController.getPage().setMessage(errorMessage);
        }
        // The dialog is shown last, after all pages and any error text are in place.
        wizard.show();
    }

}
