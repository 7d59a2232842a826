package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.views.ConfirmDialogView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * Shows a generic message.
 */
public class ImportIdentityMessageController extends AbstractStep<ConfirmDialogView> {

    /**
     * Shows the message as a dialog.
     * 
     * @param title Title of the dialog
     * @param message Message
     * @param params Parameters of the message
     */
    public ImportIdentityMessageController(String title, String message, Object[] params, WizardHost wizard) {
        // Like the other steps, this one registers itself for the view's actions. This constructor
        // leaves cancellability to the view's default.
        super(wizard, new ConfirmDialogView(title, message, params));
        page.getActionController().addListener(this);
    }

    /**
     * Shows the message as a dialog.
     * 
     * @param title Title of the dialog
     * @param message Message
     * @param params Parameters of the message
     * @param cancellable Whether the dialog can be cancelled
     */
    public ImportIdentityMessageController(String title, String message, Object[] params, boolean cancellable,
            WizardHost wizard) {
        // The cancellable flag is passed on to the view unchanged.
        super(wizard, new ConfirmDialogView(title, message, params, cancellable));
        page.getActionController().addListener(this);
    }
}
