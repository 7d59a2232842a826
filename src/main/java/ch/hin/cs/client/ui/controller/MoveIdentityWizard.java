package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Wizard for moving the key store file of an identity to another place.
 */
public class MoveIdentityWizard extends AbstractWizard {

    private IdentityRegistry identityRegistry;
    private KeyStoreHandler keyStore;
    private KeyStoreManager keyStoreFileManager;

    private MoveIdentityController moveController;

    public MoveIdentityWizard(IdentityRegistry identityRegistry, KeyStoreHandler keyStore,
            KeyStoreManager keyStoreFileManager) {
        // Checked by MoveIdentityController when start builds it.
        this.identityRegistry = identityRegistry;
        this.keyStore = keyStore;
        this.keyStoreFileManager = keyStoreFileManager;
    }

    /**
     * Opens the dialog for the given identity.
     * 
     * @param parent
     *            the parent window
     * @param identity
     *            the identity to move
     */
    public void start(BaseWindow parent, Identity identity) {
        if (identity == null) {
            throw new IllegalArgumentException("Cannot move an identity which is 'null'!");
        }

        wizard = new DialogWindow(parent, Messages.getMessage("MoveIdentityWizard.Title"));
        moveController = wizard.addController(new MoveIdentityController(identity.getLoginName(), identityRegistry,
                keyStore, keyStoreFileManager, wizard.getPanel()));
        wizard.show();
    }

    /**
     * @return the step of the last started dialog, null before the first start
     */
    public MoveIdentityController getMoveIdentityController() {
        return moveController;
    }
}
