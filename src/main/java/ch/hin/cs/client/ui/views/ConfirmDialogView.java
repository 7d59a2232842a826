package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.DualButtonAction;

/**
 * A view used to show a confirmation dialog.
 */
public class ConfirmDialogView extends HtmlMessageView {

   /**
    * Creates a new instance.
    *
    * @param title
    *           the title of the dialog
    * @param messageKey
    *           the message to display
    * @param messageParameters
    *           the parameters for the message
    */
   public ConfirmDialogView(final String title, final String messageKey, final Object... messageParameters) {
      // Without an explicit flag the dialog has a single button.
      this(title, messageKey, messageParameters, true);
   }

   /**
    * Creates a new instance.
    *
    * @param title
    *           the title of the dialog
    * @param messageKey
    *           the message to display
    * @param messageParameters
    *           the parameters for the message
    * @param singleButton
    *           <code>true</code> if the dialog only has one button
    */
   public ConfirmDialogView(final String title, final String messageKey, final Object[] messageParameters,
         final boolean singleButton) {
      super(title, messageKey, messageParameters, singleButton);
   }

   /**
    * A single button is wrapped in a ButtonAction; otherwise the primary and secondary buttons are
    * paired in a DualButtonAction.
    */
   @Override
   protected void setAlertStyle(final boolean singleButton) {
      if (singleButton) {
         addComponent(new ButtonAction(createOkButton()));
      } else {
         addComponent(new DualButtonAction(createYesButton(), createNoButton()));
      }
   }
}
