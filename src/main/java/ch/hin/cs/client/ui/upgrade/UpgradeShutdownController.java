/*
 * Optional first step of the upgrade wizard; its view is built from the target version. Taking the
 * cancel path asks the ShutdownHandler to shut the client down with two arguments that name the
 * target version and its archive location.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.ShutdownException;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.ui.account.FileTarget;
import ch.hin.cs.client.ui.upgrade2.ChooseUpgradeModeView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import org.apache.log4j.Logger;

public class UpgradeShutdownController extends AbstractStep<ChooseUpgradeModeView> {

	private static final Logger logger = Logger.getLogger(UpgradeClientController.class);
	
	private FileTarget upgradeData;
	private ShutdownHandler shutdownHandler;
	
	public UpgradeShutdownController(WizardHost container, FileTarget upgradeData, ShutdownHandler shutdownHandler) {
		super(container, new ChooseUpgradeModeView(upgradeData.getTarget()));
		
		if(upgradeData==null){
			throw new IllegalArgumentException("The UpgradeData must not be 'null'!");
		}
		if(shutdownHandler==null){
			throw new IllegalArgumentException("The ShutdownHandler must not be 'null'!");
		}
		
		this.upgradeData = upgradeData;
		this.shutdownHandler = shutdownHandler;
		
		// register as listener
		page.getActionController().addListener(this);
	}
	
	@Override
	public void completeCancel(){
		try {
			Version version = upgradeData.getTarget();
			
			// For version 2.1.0 this gives upgrade=2.1.0, and upgradeurl= is followed by the
			// archive URL in external form.
			String arg1 = "upgrade=" + version.getVersionNumber().getVersionString();
			String arg2 = "upgradeurl=" + version.getArchiveUrl().toExternalForm();
			
			shutdownHandler.shutdown(false, arg1, arg2);
		} catch (ShutdownException ex) {
			logger.warn(ex);
		}
		
		// Runs whether or not the shutdown call failed, since a ShutdownException is only logged.
		super.completeCancel();
	}
	
}
