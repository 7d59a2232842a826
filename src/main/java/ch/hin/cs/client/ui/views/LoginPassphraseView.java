package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.ui.controller.DialogWindow;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.PasswordLockout;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Optional;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;

/**
 * Displays a passphrase login panel.
 */
public class LoginPassphraseView extends GridBagPanel {

   private JComboBox loginNameBox;
   private JPasswordField passphraseField;

   private LinkLabel forgottenLink;
   private LinkLabel changeDurationLink;
   /**
    * The tracker is static, so every instance shares it and lockout state survives recreating this
    * view.
    */
   private static final PasswordLockout lockoutTracker = PasswordLockout.createDefault();

   /**
    * Initializes the panel.
    *
    * @param passwordPolicy
    *           the policy has centralized functions for passwords
    */
   public LoginPassphraseView(final PassphrasePolicy passwordPolicy) {
      addTextArea3(Messages.getMessage("LoginPassphraseView.Identity")); //$NON-NLS-1$
      nextRow();
      this.loginNameBox = addComponent(createComboBox());
      // Deselecting clears the message. Selecting a name shows the days until its passphrase
      // expires, or clears the message when no expiry is known.
      this.loginNameBox.addItemListener(event -> {
         // ItemState changed to DESELECTED
         if (event.getStateChange() == ItemEvent.DESELECTED) {
            // clear info message
            setMessage(null);
         }
         // ItemState changed to SELECTED
         if (event.getStateChange() == ItemEvent.SELECTED && event.getItem() != null) {
            // Get expiry date
            final Optional<LocalDate> expiresOn = passwordPolicy.readExpiry(event.getItem().toString());
            // Expiry tomorrow gives 1 and expiry today gives 0. A date already past gives a
            // negative count.
            if (expiresOn.isPresent()) {
               // days until the passphrase expires
               final long remainingDays = ChronoUnit.DAYS.between(LocalDate.now(), expiresOn.get());
               // Set Info Message
               setMessage(Messages.formatMessage("LoginPassphraseNavigationView.passphraseInfoMessage", remainingDays));
            } else {
               // clear info message
               setMessage(null);
            }
         }
      });
      nextRow();

      addTextArea3(Messages.getMessage("LoginPassphraseView.Passphrase")); //$NON-NLS-1$
      nextRow();
      this.passphraseField = addPasswordField("login.passphrase"); //$NON-NLS-1$
      nextRow();
      addSpacer();
      this.forgottenLink = this.addLinkLabel(Messages.getMessage("LoginPassphraseNavigationView.linkLabelPassphraseForgotten"));
      nextRow();
      // While other dialogs are open, the change-duration link is created but never added, so
      // setChangeDurationAction still has a target. The row advance is skipped too.
      if (DialogWindow.hasOpenDialogs()) {
         this.changeDurationLink = SwingHelper.createLinkLabel((String) null);
      } else {
         this.changeDurationLink = this.addLinkLabel(Messages.getMessage("LoginPassphraseNavigationView.linkLabelChangeLoginSessionDuration"));
         this.changeDurationLink.setToolTipText(Messages.getMessage("LoginPassphraseNavigationView.linkTooltipLoginSessionDuration"));
         nextRow();
      }
      addMessageArea();

      addComponent(new DualButtonAction(createOkButton(), createCancelButton()));

      // set final size of panel
      getConstraints().fill = GridBagConstraints.HORIZONTAL;
      setVerticalExpand(false);
      nextRow();
      addVerticalSpace(10);
      setFocusComponent(this.passphraseField);
      // The preferred size is fixed at 250 by 230 pixels, whatever the content.
      getComponent().setPreferredSize(new Dimension(250, 230));
   }

   /**
    * Sets the form fields to their initial (empty) state.
    */
   public void clearPassphrase() {
      this.passphraseField.setText(""); //$NON-NLS-1$
   }

   /**
    * Returns the account name input by the user.
    *
    * @return the account name
    */
   public String getLoginName() {
      // Items come from setLoginNames as Strings. The result is null when nothing is selected.
      return (String) this.loginNameBox.getSelectedItem();
   }

   /**
    * Returns the passphrase input by the user.
    *
    * @return the passphrase
    */
   public char[] getPassphrase() {
      // JPasswordField returns a new array on each call, so the caller can clear it after use.
      return this.passphraseField.getPassword();
   }

   /**
    * Reports a wrong passphrase to the lockout tracker and updates the view when the login gets locked or unlocked.
    *
    * @param failureCount
    *           the value handed to the lockout tracker
    */
   public void handleIncorrectPassphrase(final int failureCount) {
      lockoutTracker.handleIncorrectPassword(getLoginName(), failureCount, new PasswordLockout.LockoutCallback() {

         @Override
         public void onLockout(final Duration remainingTime) {
            // The tracker's callbacks may come from another thread, so all UI changes are posted
            // to the EDT.
            SwingHelper.runOnEdt(() -> {
               getActionController().getDefaultButton().setEnabled(false);
               LoginPassphraseView.this.passphraseField.setEnabled(false);
               // toMinutes truncates, so 90 seconds are shown as 1 minute.
               setMessage(Messages.formatMessage("LoginPassphraseController.IncorrectPassphraseWait", remainingTime.toMinutes()));
            });
         }

         @Override
         public void onUnlocked(final boolean afterTimeout) {
            SwingHelper.runOnEdt(() -> {
               // The inputs are re-enabled only when a timed lockout ends. The field is always
               // cleared and the wrong-passphrase message always shown.
               if (afterTimeout) {
                  getActionController().getDefaultButton().setEnabled(true);
                  LoginPassphraseView.this.passphraseField.setEnabled(true);
               }
               clearPassphrase();
               setMessage(Messages.getMessage("LoginPassphraseController.ErrorWrongPassphrase")); //$NON-NLS-1$
            });
         }
      });
   }

   /**
    * Stores a list of possible user names for selection.
    *
    * @param names
    *           a list of account names to choose from
    * @param defaultName
    *           the account to select, must be contained in the list
    */
   public void setLoginNames(final List<String> names, final String defaultName) {
      boolean containsDefaultName = false;
      // Removing items can fire a DESELECTED event, which clears the info message.
      this.loginNameBox.removeAllItems();
      for (final String name : names) {
         this.loginNameBox.addItem(name);
         // A null entry in names throws NullPointerException here. A null defaultName never
         // matches, so it ends in the exception below.
         if (name.equals(defaultName)) {
            containsDefaultName = true;
         }
      }

      // The check runs after the box is refilled, so on failure the box already holds the new
      // names with nothing explicitly selected. An empty list always fails.
      if (!containsDefaultName) {
         throw new IllegalArgumentException("The default login name is not contained in the list of login names!");
      }
      this.loginNameBox.setSelectedItem(defaultName);
   }

   /**
    * Called to request focus for the passphrase, so it can be typed.
    */
   public void focusPassphrase() {
      this.passphraseField.requestFocusInWindow();
   }

   /**
    * Executed when user clicks on passphrase forgotten label link.
    *
    * @param action
    *           action for handling pwd forgotten
    */
   public void setForgottenAction(final Command action) {
      this.forgottenLink.setAction(action);
   }

   /**
    * Executed when user clicks on change duration link label.
    *
    * @param action
    *           action for handling duration change
    */
   public void setChangeDurationAction(final Command action) {
      this.changeDurationLink.setAction(action);
   }

}
