package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import javax.swing.JTextField;

public class ImportIdentityEditCommentView extends GridBagPanel {

   // component
   private JTextField commentField;

   /**
    * Creates a new instance.
    */
   public ImportIdentityEditCommentView() {

      // Title and instructions
      addTextArea(Messages.getMessage("ImportIdentityEditCommentView.Title")); //$NON-NLS-1$
      nextRow();
      addSpacer();
      addTextArea3(Messages.getMessage("ImportIdentityEditCommentView.Instructions")); //$NON-NLS-1$
      nextRow();

      // comment field
      this.commentField = addTextField();
      nextRow();
      addSpacer();
      addMessageArea();

      // The button row goes in last, after the spacer and enter().
      addComponent(new DualButtonAction(createNextButton(), createCancelButton()));
   }

   /**
    * Returns the entered input text.
    *
    * @return the input text
    */
   public String getComment() {
      return this.commentField.getText();
   }

   /**
    * Sets the input text.
    *
    * @param text
    *           the input text
    */
   public void setInputText(final String text) {
      this.commentField.setText(text);
   }
}
