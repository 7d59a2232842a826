/*
 * Builds the current-version and upgrade panel controllers by passing each argument unchanged to
 * the matching public constructor; it holds no state, so one instance can serve any number of
 * panels.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.upgrade.AdminChecker;

public class ControllerFactory {

	public CurrentVersionController createCurrentVersionController(WizardHost tabHost, Version version){
		return new CurrentVersionController(tabHost, version);
	}
	
	public UpgradeController createUpgradeController(BaseWindow wizard, WizardHost tabHost, Version version, DesktopOpener desktop, AdminChecker install4jHelper){
		return new UpgradeController(wizard, tabHost, version, desktop, install4jHelper);
	}
	
}
