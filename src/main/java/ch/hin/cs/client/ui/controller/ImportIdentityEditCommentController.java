/*
 * A wizard step that loads the comment of the identity whose login name is the import data's
 * title, shows it for editing, and writes the edited text back to the identity registry on OK. The
 * login name is read from the shared DefaultAccount on every call, so enter assumes the registry
 * already holds an identity under that name. A failed save logs the error, shows a message and
 * skips the superclass completion. Cancel completes the step the same way as a successful OK, only
 * without touching the registry.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.ui.account.DefaultAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ImportIdentityEditCommentView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import org.apache.log4j.Logger;

/**
 * Allows editing the comment of the newly imported identity.
 */
public class ImportIdentityEditCommentController extends AbstractStep<ImportIdentityEditCommentView> {

    private DefaultAccount importData;
    private IdentityRegistry identityRegistry;

    private static final Logger logger = Logger.getLogger(ImportIdentityEditCommentController.class);

    /**
     * New instance.
     * 
     * @param importData the wizard's import data, must not be <code>null</code>
     * @param identityRegistry the identity registry, must not be <code>null</code>
     */
    public ImportIdentityEditCommentController(DefaultAccount importData,
            IdentityRegistry identityRegistry, WizardHost wizard) {
        // The view is handed to the superclass here; the rest of the class reaches it through the
        // inherited page field.
        super(wizard, new ImportIdentityEditCommentView());
        if (importData == null) {
            throw new IllegalArgumentException("The ImportIdentityData must not be null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be null'!");
        }
        this.importData = importData;
        this.identityRegistry = identityRegistry;
        page.getActionController().addListener(this);
    }

    @Override
    public void enter() {
        // The text shown comes from the registry, not from the import data; if getIdentity returns
        // null, getComment throws a NullPointerException.
        Identity identity = identityRegistry.getIdentity(getLoginName());
        page.setInputText(identity.getComment());
        super.enter();
    }

    @Override
    public void completeOk() {
        Identity i = identityRegistry.getIdentity(getLoginName());
        i.setComment(page.getComment());
        // super.completeOk runs only after updateIdentity succeeds; on IdentityRegistryException
        // it is skipped and the view shows an error message instead.
        try {
            identityRegistry.updateIdentity(i);
            super.completeOk();
        } catch (IdentityRegistryException e) {
            logger.error("Could not update the identity", e);
            page.setMessage(Messages.getMessage("ImportIdentityEditCommentView.errorCouldNotSaveComment"));
        }
    }

    /**
     * Cancelling completes the step without saving the comment.
     */
    @Override
    public void completeCancel() {
        // This calls completeOk of the superclass, not completeCancel, so a cancel finishes the
        // step like OK but leaves the stored comment unchanged.
        super.completeOk();
    }

    private String getLoginName() {
        // The title of the import data holds the login name; a null title raises
        // IllegalArgumentException rather than passing null to the registry.
        String login = importData.getTitle();
        if (login == null) {
            throw new IllegalArgumentException("The login name is null");
        }
        return login;
    }

}
