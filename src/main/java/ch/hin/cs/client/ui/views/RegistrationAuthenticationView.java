package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;

import javax.swing.JTextField;

/**
 * First page of the registration: the login name (unit code) and the initial password handed out
 * with it, followed by Next and Cancel buttons.
 */
public class RegistrationAuthenticationView extends GridBagPanel {

   private JTextField loginNameField;
   private CapsLockPasswordField initialPasswordField;

   public RegistrationAuthenticationView() {
      addTextArea(Messages.getMessage("RegistrationAuthenticationView.Title"));
      nextRow();
      addSpacer();
      addTextArea3(Messages.getMessage("RegistrationAuthenticationView.Instructions"));
      nextRow();
      addSpacer();

      addTextArea3(Messages.getMessage("RegistrationAuthenticationView.LoginName"));
      nextRow();
      this.loginNameField = addTextField();
      nextRow();
      addSpacer();

      addTextArea3(Messages.getMessage("RegistrationAuthenticationView.InitialPassword"));
      nextRow();
      this.initialPasswordField = addPasswordField("registration.initialpassword");
      nextRow();
      addSpacer();
      addMessageArea();

      addComponent(new DualButtonAction(createNextButton(), createCancelButton()));
   }

   /**
    * @return the login name as entered, without surrounding blanks
    */
   public String getLoginName() {
      return this.loginNameField.getText().trim();
   }

   /**
    * @return the initial password; the caller clears the array after use
    */
   public char[] getInitialPassword() {
      return this.initialPasswordField.getPassword();
   }

   /**
    * Enables or disables the input while a check runs or while the form is locked.
    */
   public void setInputEnabled(final boolean enabled) {
      this.loginNameField.setEnabled(enabled);
      this.initialPasswordField.setEnabled(enabled);
      getActionController().getDefaultButton().setEnabled(enabled);
   }

   /**
    * Clears the initial password, after a wrong one was entered.
    */
   public void clearInitialPassword() {
      this.initialPasswordField.setText("");
   }
}
