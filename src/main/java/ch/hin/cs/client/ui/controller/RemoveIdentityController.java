/*
 * Removes one identity, chosen by login name, from the registry when the user confirms. enter
 * shows the identity's login name in the page instructions; completeOk looks the identity up
 * again, logs out if it is the active and authenticated one, removes it from the registry, deletes
 * its key store file and then completes the step. A registry failure keeps the step open with an
 * error message, while a failed file deletion is only logged.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.RemoveIdentityView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * A controller for the removal of an existing identity from the identity registry.
 */
public class RemoveIdentityController extends AbstractStep<RemoveIdentityView> {

    private static final Logger logger = Logger.getLogger(RemoveIdentityController.class);

    private IdentityRegistry identityRegistry;
    private Authenticator authManager;
    private KeyStoreManager keyStoreFileManager;

    /**
     * Checked non-null in the constructor, so it can safely be the receiver of equals in
     * completeOk.
     */
    private String loginName;

    /**
     * Creates a new RemoveIdentityController.
     * 
     * @param loginName
     *            The name of the Identity to be removed.
     * @param identityRegistry
     *            The IdentityRegistry.
     * @param authManager
     *            The AuthenticationManager.
     * @param keyStoreFileManager
     *            A PKCS12StoreFileManager.
     * @param wizardHost
     *            The WizardHost.
     */
    public RemoveIdentityController(String loginName, IdentityRegistry identityRegistry, Authenticator authManager,
            KeyStoreManager keyStoreFileManager, WizardHost wizardHost) {
        super(wizardHost, new RemoveIdentityView());

        if (loginName == null) {
            throw new IllegalArgumentException("The login name must not be 'null'!");
        }

        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        if (authManager == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }

        if (keyStoreFileManager == null) {
            throw new IllegalArgumentException("The PKCS12StoreFileManager must not be 'null'!");
        }

        this.loginName = loginName;
        this.identityRegistry = identityRegistry;
        this.authManager = authManager;
        this.keyStoreFileManager = keyStoreFileManager;

        page.getActionController().addListener(this);
    }

    @Override
    public void enter() {

        // Looked up again on each entry rather than stored when the controller is built.
        Identity identity = identityRegistry.getIdentity(loginName);
        page.setInstructions(identity.getLoginName());
        super.enter();
    }

    @Override
    public void completeOk() {
        try {
            Identity identity = identityRegistry.getIdentity(loginName);
            if (identity == null) {
                // A missing identity is turned into the same exception as a registry failure, so
                // both end in the same error message.
                throw new IdentityRegistryException("Identity with login name " + loginName + " not found");
            }

            // log out if this is the currently active identity
            if (loginName.equals(identityRegistry.getActiveLoginName()) && authManager.isAuthenticated()) {
                // Logout happens before removal, and only when the removed identity is the active
                // one and still authenticated.
                authManager.logout();
            }

            // The key store file is deleted only after removal succeeded; if removeIdentity
            // throws, the file stays and the step does not complete.
            identityRegistry.removeIdentity(identity);

            deleteKeyStoreFile(identity.getKeyStorePath());

            // Reached even when the file could not be deleted, since deleteKeyStoreFile catches
            // its own IOException.
            super.completeOk();
        } catch (IdentityRegistryException e) {
            logger.error("Could not remove the identity", e);
            page.setMessage(Messages.getMessage("RemoveIdentityController.errorCannotRemoveIdentity"));
        }
    }

    private void deleteKeyStoreFile(String keyStorePath) {
        // A null path means there is no file to delete, and nothing happens.
        if (keyStorePath != null) {
            File keyStoreFile = new File(keyStorePath);
            try {
                keyStoreFileManager.deleteFile(keyStoreFile);
            } catch (IOException e) {
                logger.error("Could not delete the key store file: " + keyStoreFile.getAbsolutePath());
            }
        }
    }
}
