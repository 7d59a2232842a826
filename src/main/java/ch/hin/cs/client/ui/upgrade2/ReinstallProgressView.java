package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.AbstractProgressView;

/**
 * Zeigt eine unbestimmte Progressbar und einen Status-Hinweis beim reinstall an.
 * 
 * 
 */
public class ReinstallProgressView extends AbstractProgressView {

	@Override
	public String getTitle() {
		// Title and description come from the ReinstallClientView keys, not keys named after this
		// class.
		return Messages
				.getMessage("ReinstallClientView.Title.DownloadingTheInstallFiles");
	}

	@Override
	public String getDescription() {
		return Messages
				.getMessage("ReinstallClientView.takesTime");
	}

}
