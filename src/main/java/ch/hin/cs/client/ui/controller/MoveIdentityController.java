package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.ui.views.EditIdentityView;
import ch.hin.cs.client.ui.views.MoveIdentityView;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Moves the key store of an identity: it is written to the chosen file, the identity is pointed at
 * the new file and the old file is deleted. An edit view showing the identity gets the new path.
 */
public class MoveIdentityController extends ExportIdentityController {

    private static final Logger logger = Logger.getLogger(MoveIdentityController.class);

    private EditIdentityView editView;

    public MoveIdentityController(String loginName, IdentityRegistry identityRegistry, KeyStoreHandler keyStore,
            KeyStoreManager keyStoreFileManager, WizardHost wizardHost) {
        super(loginName, identityRegistry, keyStore, keyStoreFileManager, new MoveIdentityView(loginName), wizardHost);
    }

    public void setEditView(EditIdentityView editView) {
        this.editView = editView;
    }

    @Override
    protected void exported(Identity identity, File source, File target) throws IOException {
        if (target.equals(source)) {
            return;
        }

        identity.setKeyStorePath(target.getAbsolutePath());
        try {
            getIdentityRegistry().updateIdentity(identity);
        } catch (IdentityRegistryException e) {
            // The identity still points at the old file, so the new copy is deleted again.
            getKeyStoreFileManager().deleteFile(target);
            throw new IOException("Could not update the identity " + identity.getLoginName(), e);
        }

        try {
            getKeyStoreFileManager().deleteFile(source);
        } catch (IOException e) {
            // The identity uses the new file already; a left-over old file is only logged.
            logger.error("Could not delete the old key store file: " + source, e);
        }

        if (editView != null) {
            editView.setIdentityData(target.getAbsolutePath());
        }
    }
}
