package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

/**
 * Mit dieser View kann der Benutzer entscheiden, ob das Upgrade nur fuer den
 * aktuellen Account oder fuer alle User installiert wird
 * 
 * 
 */
public class ChooseUpgradeModeView extends GridBagPanel {
	public ChooseUpgradeModeView(Version version) {
		addTextArea(Messages.getMessage("ChooseUpgradeModeView.Title"));
		nextRow();
		addSpacer();
		// The version number fills the instructions.
		addLabel(Messages.formatMessage("ChooseUpgradeModeView.Instructions", version
				.getVersionNumber().getVersionString()));
		nextRow();
		addSpacer();
		addMessageArea();
		// Both buttons are created before they are grouped. The second one, for all users, gets
		// the initial focus.
		DualButtonAction groupAction = new DualButtonAction(
				createButton(Messages
						.getMessage("ChooseUpgradeModeView.ButtonInstallUpgradeForCurrentUserOnly")),
				createButton(Messages
						.getMessage("ChooseUpgradeModeView.ButtonInstallUpgradeForAllUsers")));
		addComponent(groupAction);
		setFocusComponent(groupAction.getSecondButton());
	}
}
