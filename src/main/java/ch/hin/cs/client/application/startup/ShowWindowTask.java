package ch.hin.cs.client.application.startup;

import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.upgrade.UpgradeClientAction;
import ch.hin.cs.client.upgrade.AdminChecker;

/**
 * Task that opens a window when it is run.
 * 
 */
public class ShowWindowTask implements Runnable {
	private UpgradeClientAction window;
	private BaseWindow view;
	private Version session;
	private AdminChecker settings;

	/**
	 * Create a task that opens a window when it is run.
	 * 
	 * @param window
	 *            the action that opens the window
	 * @param view
	 *            a window view
	 * @param session
	 *            version information
	 * @param settings
	 *            an admin checker
	 */
	public ShowWindowTask(UpgradeClientAction window, BaseWindow view, Version session, AdminChecker settings) {
		this.window = window;
		this.view = view;
		this.session = session;
		this.settings = settings;
	}

	@Override
	public void run() {
		window.open(view, session, settings, false);
	}
}
