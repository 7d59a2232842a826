package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.ArrowActionPanel;
import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

/**
 * First page of the certificate wizard: register a new identity or import an existing one.
 */
public class RegistrationChoiceView extends GridBagPanel {

   private ArrowActionPanel registerPanel;
   private ArrowActionPanel importPanel;

   public RegistrationChoiceView() {
      addTextArea(Messages.getMessage("RegistrationChoiceView.Title"));
      nextRow();
      addSpacer();

      this.registerPanel = addComponent(new ArrowActionPanel(Messages.getMessage("RegistrationChoiceView.Register"),
            Messages.getMessage("RegistrationChoiceView.RegisterDescription")));
      nextRow();
      addSpacer();
      this.importPanel = addComponent(new ArrowActionPanel(Messages.getMessage("RegistrationChoiceView.Import"),
            Messages.getMessage("RegistrationChoiceView.ImportDescription")));
      nextRow();
      addSpacer();
      addMessageArea();

      addComponent(new ButtonAction(createCancelButton()));
   }

   public void setRegisterAction(final Command action) {
      this.registerPanel.setAction(action);
   }

   public void setImportAction(final Command action) {
      this.importPanel.setAction(action);
   }
}
