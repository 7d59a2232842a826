package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.HtmlMessageView;
import ch.hin.cs.client.ui.widgets.DualButtonAction;

/**
 * Schliesst das Reinstall ab
 * 
 */
public class ReinstallFinishView extends HtmlMessageView {
	public ReinstallFinishView() {
		super("ReinstallFinishView.Title.UpgradingYourClient",
				"ReinstallFinishView.SuccessMessage", null, true);
	}
	
	@Override
	protected void setAlertStyle(boolean flag) {
		// Only an install-now button and a cancel button are shown. The flag passed in is not
		// used.
		addComponent(new DualButtonAction(createButton(Messages
				.getMessage("ReinstallFinishView.InstallNow")), createCancelButton()));
	}
}
