package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * A Wizard for removing an existing identity from the identity registry.
 */
public class RemoveIdentityWizard extends AbstractWizard {

    private IdentityRegistry identityRegistry;
    private Authenticator authManager;
    private KeyStoreManager keyStoreFileManager;

    private RemoveIdentityController removeController;
    private LoginController finishedController;

    /**
     * Creates a new RemoveIdentityWizard.
     * 
     * @param identityRegistry
     *            The identity registry.
     * @param authManager
     *            the authentication manager.
     * @param keyStoreFileManager
     *            A FileManager to delete the key store of the identity.
     */
    public RemoveIdentityWizard(IdentityRegistry identityRegistry, Authenticator authManager,
            KeyStoreManager keyStoreFileManager) {
        // Not checked for null here. RemoveIdentityController rejects null values when start
        // builds it.
        this.identityRegistry = identityRegistry;
        this.authManager = authManager;
        this.keyStoreFileManager = keyStoreFileManager;
    }

    /**
     * Create and start removeIdentity wizard.
     * 
     * @param parent
     *            The parent window.
     * @param identity
     *            The identity to be removed.
     */
    public void start(BaseWindow parent, Identity identity) {
        // Rejected before any dialog is created.
        if (identity == null) {
            throw new IllegalArgumentException("Cannot remove an identity which is 'null'!");
        }

        // Only the login name is passed on. Both controllers look the identity up again by that
        // name.
        String loginName = identity.getLoginName();

        wizard = new DialogWindow(parent, Messages.getMessage("RemoveIdentityWizard.WindowTitle"));

        removeController = wizard.addController(new RemoveIdentityController(loginName, identityRegistry,
                authManager, keyStoreFileManager, wizard.getPanel()));
        // The title and message are message keys, not display text.
        finishedController = wizard.addController(new LoginController(loginName, identityRegistry,
                "RemoveIdentityWizard.FinishedTitle", "RemoveIdentityWizard.FinishedMessage",
                wizard.getPanel()));

        wizard.show();
    }
}
