/*
 * Shows modal dialogs for messages, errors, information, warnings and questions. The many
 * overloads only fill in defaults, such as a null parent, a null title or heading, the title
 * reused as heading, or an icon from Theme, and all end in showDialog, which builds the dialog
 * around a MessageDialogPanel, blocks until it closes and returns the index of the chosen answer
 * or -1. A shared timer can close a dialog after a given delay.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class SwingNotifier implements Notifier {

  /**
   * One timer thread is shared by all instances and is used only when showDialog gets a positive
   * delay.
   */
  private static Timer timer = new Timer("SwingNotifier Timer");

  public SwingNotifier() {
  }

  @Override
  public void showError(Component parent, String textKey, Exception e) {
    showError(parent, null, textKey, e);
  }

  public void showError(Component parent, String titleKey, String textKey, Exception e) {
    showMessage(parent, titleKey, null, textKey, e);
  }

  @Override
  public void showMessage(String messageKey) {
    showMessage((String) null, messageKey);
  }

  @Override
  public void showError(String textKey, Exception e) {
    showError((String) null, textKey, e);
  }

  public void showMessage(String headingKey, String messageKey) {
    showMessage(headingKey, null, messageKey);
  }

  public void showError(String headingKey, String textKey, Exception e) {
    showError(headingKey, null, textKey, e);
  }

  public void showMessage(Component parent, String titleKey, String headingKey, String textKey) {
    // Uses the error icon, as the other showMessage overloads do.
    showIconMessage(parent, titleKey, headingKey, textKey, Theme.getErrorIcon());
  }

  public void showMessage(Component parent, String titleKey, String headingKey, String textKey,
      Exception e) {
    // The text key wins; with only a heading, showError calls back here with the heading moved
    // into the text slot, so it is shown as text under no heading; with neither, the exception's
    // toString becomes the text.
    if (textKey != null) {
      showMessage(parent, titleKey, headingKey, textKey);
    } else if (headingKey != null) {
      showError(parent, titleKey, headingKey, e);
    } else {
      showMessage(parent, titleKey, null, e.toString());
    }
  }

  @Override
  public void showError(String headingKey, String textKey) {
    // The heading key doubles as the title.
    showIconMessage(headingKey, headingKey, textKey, Theme.getErrorIcon());
  }

  public void showMessage(String title, String headingKey, String textKey) {
    showIconMessage(title, headingKey, textKey, Theme.getErrorIcon());
  }

  public void showError(String title, String headingKey, String textKey, Exception e) {
    // Same order of choice as above: with only a heading "H", the call passes through the
    // three-argument showError and returns here as textKey "H" with no heading, ending in
    // showMessage(title, null, "H").
    if (textKey != null) {
      showMessage(title, headingKey, textKey);
    } else if (headingKey != null) {
      showError(title, headingKey, e);
    } else {
      showMessage(title, null, e.toString());
    }

  }

  @Override
  public void showInfo(Component parent, String titleKey, String textKey) {

    // The title key is reused as the heading.
    showInfo(parent, titleKey, titleKey, textKey);
  }

  @Override
  public void showInfo(Component parent, String titleKey, String headingKey, String textKey) {
    showIconMessage(parent, titleKey, headingKey, textKey, Theme.getInformationIcon());
  }

  public void showIconMessage(Component parent, String titleKey, String headingKey, String textKey,
      Icon icon) {
    // The single button's label comes from the message bundle; the returned index is ignored.
    String okLabel = Messages.getMessage("SwingNotifier.Button.OK");
    String[] options = { okLabel };
    showDialog(parent, titleKey, headingKey, textKey, icon, options, 0);
  }

  @Override
  public void showInfo(String titleKey, String textKey) {
    showInfo(titleKey, titleKey, textKey);
  }

  public void showInfo(String titleKey, String headingKey, String textKey) {
    showIconMessage(titleKey, headingKey, textKey, Theme.getInformationIcon());
  }

  public void showIconMessage(String titleKey, String headingKey, String textKey, Icon icon) {

    showIconMessage((Component) null, titleKey, headingKey, textKey, icon);
  }

  public int showOptions(Component parent, String titleKey, String headingKey, String textKey,
      String[] answerKeys) {
    // No timeout; the answer keys become the buttons, and the result is the chosen one's index or
    // -1.
    return showDialog(parent, titleKey, headingKey, textKey, Theme.getInformationIcon(), answerKeys, 0);
  }

  @Override
  public int showOptions(Component parent, String headingKey, String textKey, String[] answerKeys) {
    return showOptions(parent, null, headingKey, textKey, answerKeys);
  }

  @Override
  public void showWarning(String titleKey, String textKey) {
    showWarning(titleKey, titleKey, textKey);
  }

  public void showWarning(String titleKey, String headingKey, String textKey) {
    showIconMessage(titleKey, headingKey, textKey, Theme.getWarningIcon());
  }

  public int confirm(Component parent, String titleKey, String headingKey, String textKey) {
    return showYesNo(parent, titleKey, headingKey, textKey, Theme.getQuestionIcon());
  }

  public int showYesNo(Component parent, String titleKey, String headingKey, String textKey,
      Icon icon) {

    String yesLabel = Messages.getMessage("SwingNotifier.Button.Yes");
    String noLabel = Messages.getMessage("SwingNotifier.Button.No");

    // Yes is index 0 and No index 1, so callers compare the result against those; closing the
    // window gives -1.
    String[] options = { yesLabel, noLabel };

    return showDialog(parent, titleKey, headingKey, textKey, icon, options, 0);
  }

  public int confirm(String titleKey, String headingKey, String textKey) {
    return showYesNo(titleKey, headingKey, textKey, Theme.getQuestionIcon());
  }

  public int showYesNo(String titleKey, String headingKey, String textKey, Icon icon) {

    return showYesNo((Component) null, titleKey, headingKey, textKey, icon);
  }

  @Override
  public int confirm(Component parent, String textKey) {
    return confirm(parent, null, null, textKey);
  }

  @Override
  public int confirm(String title, String textKey) {
    return confirm(title, null, textKey);
  }

  private JDialog createDialog(Component parent) {

    if (parent instanceof Dialog) {
      return new JDialog((Dialog) parent);
    } else if (parent instanceof Frame) {
      return new JDialog((Frame) parent);
    } else {
      return createDialog(parent.getParent());
    }
  }

  private String buildTitle(String titleKey) {
    StringBuilder title = new StringBuilder();
    String applicationTitle = Messages.getMessage("SwingNotifier.Dialog.Title");
    title.append(applicationTitle);

    // The title key is appended as given, not looked up; a null or empty one leaves just the
    // application title.
    if (titleKey != null && !"".equals(titleKey)) {
      title.append(" - ");
      title.append(titleKey);
    }

    return title.toString();
  }

  private Component resolveParent(Component parent) {
    if (parent == null) {
      // Without a parent the dialog is owned by JOptionPane's shared root frame, which gets the
      // application icons set on each such call.
      Frame rootFrame = JOptionPane.getRootFrame();
      SwingHelper.setAppIcons(rootFrame);
      return rootFrame;
    } else {
      return parent;
    }
  }

  @Override
  public int showDialog(Component parent, String titleKey, final String headingKey,
      String textKey, Icon icon, String[] answerKeys, long milliseconds) {

    final JDialog dialog = createDialog(resolveParent(parent));

    dialog.getContentPane().setLayout(new GridBagLayout());

    dialog.getContentPane().setForeground(Theme.blackColor);
    dialog.getContentPane().setBackground(Theme.whiteColor);

    if (milliseconds > 0) {
      // The task runs on the timer thread after the delay and hides and disposes the dialog, which
      // also ends the blocking setVisible call below.
      timer.schedule(new TimerTask() {
        @Override
        public void run() {
          dialog.setVisible(false);
          dialog.dispose();
        }
      }, milliseconds);
    }

    // ===========================
    // BUTTONS
    // ===========================

    ActionListener submitAction = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        dialog.setVisible(false);
        dialog.dispose();
      }
    };

    final MessageDialogPanel panel = new MessageDialogPanel(headingKey, textKey, icon, true,
        answerKeys, submitAction);

    // Closing with the window button records no selection, so the method returns -1.
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent we) {
        // cancel
        panel.setSelectedAction((String) null);
      }
    });

    dialog.getContentPane().add(
        panel.getComponent(),
        new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(15, 15, 15, 15), 0, 0));

    dialog.setTitle(buildTitle(titleKey));
    // The dialog takes its orientation from the owner and is centred on it.
    dialog.setComponentOrientation(resolveParent(parent).getComponentOrientation());
    dialog.pack();
    dialog.setLocationRelativeTo(resolveParent(parent));
    // Modal, so setVisible(true) blocks until the dialog is hidden by a button, the timer or
    // closing.
    dialog.setModal(true);

    dialog.setVisible(true);

    String selectedAction = panel.getSelectedAction();

    if (selectedAction == null) {
      return -1;
    }

    if (answerKeys == null) {
      return -1;
    }

    // Matches the selection against the answers by equals and returns the first match; with
    // answers {"Yes", "No"} and "No" selected the result is 1, and an unmatched or null selection
    // gives -1.
    for (int i = 0; i < answerKeys.length; i++) {
      if (answerKeys[i].equals(selectedAction)) {
        return i;
      }
    }

    return -1;

  }

}
