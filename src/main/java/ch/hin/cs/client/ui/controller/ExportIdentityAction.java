package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ExportIdentityView;

/**
 * Exports the key store of an identity into a file chosen by the user.
 */
public class ExportIdentityAction extends AbstractWizard {

    private IdentityRegistry identityRegistry;
    private KeyStoreHandler keyStore;
    private KeyStoreManager keyStoreFileManager;

    public ExportIdentityAction(IdentityRegistry identityRegistry, KeyStoreHandler keyStore,
            KeyStoreManager keyStoreFileManager) {
        // Checked by ExportIdentityController when start builds it.
        this.identityRegistry = identityRegistry;
        this.keyStore = keyStore;
        this.keyStoreFileManager = keyStoreFileManager;
    }

    /**
     * Opens the export dialog: the file and passphrase page, then a message naming the identity.
     * 
     * @param window
     *            the parent window
     * @param identity
     *            the identity to export
     */
    public void start(FrameWindow window, Identity identity) {
        if (identity == null) {
            throw new IllegalArgumentException("Cannot export an identity which is 'null'!");
        }
        String loginName = identity.getLoginName();

        wizard = new DialogWindow(window, Messages.getMessage("ExportIdentityAction.Title"));
        wizard.addController(new ExportIdentityController(loginName, identityRegistry, keyStore, keyStoreFileManager,
                new ExportIdentityView(loginName), wizard.getPanel()));
        wizard.addController(new ImportIdentityMessageController("ExportIdentityAction.TitleFinished",
                "ExportIdentityAction.MessageFinished", new String[] { loginName }, wizard.getPanel()));
        wizard.show();
    }
}
