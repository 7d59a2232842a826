package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.HtmlMessageView;
import ch.hin.cs.client.ui.widgets.DualButtonAction;

/**
 * Schliesst das Upgrade ab, indem er in Erfolgsmeldung anzeigt und empfielt den
 * Rechner neu zu starten.
 * 
 */
public class UpgradeFinishView extends HtmlMessageView {

	public UpgradeFinishView() {
		super("UpgradeFinishView.Title.UpgradedYourClient",
				"UpgradeFinishView.SuccessMessage", null, true);
	}

	@Override
	protected void setAlertStyle(boolean flag) {
		// Neither restart button gets an action in this class. The flag passed in is not used.
		addComponent(
				new DualButtonAction(createButton(Messages
						.getMessage("UpgradeFinishView.RestartNow")),
						createButton(Messages
								.getMessage("UpgradeFinishView.RestartLater"))));
	}

}
