package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.AbstractProgressView;

/**
 * Zeigt eine unbestimmte Progressbar und einen Status-Hinweis beim Upgrade an.
 * 
 * 
 */
public class UpgradeProgressView extends AbstractProgressView {

	@Override
	public String getTitle() {
		// The keys use the UpgradeClientView prefix, and the text is the same for every upgrade.
		return Messages.getMessage("UpgradeClientView.UpgradingYourClient");
	}

	@Override
	public String getDescription() {
		return Messages.getMessage("UpgradeClientView.takesTime");
	}

}
