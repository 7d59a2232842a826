/*
 * Opens a dialog wizard that upgrades the client to a given version. Each open call builds a new
 * dialog with up to three steps that share one FileTarget holding the target version: an optional
 * shutdown step, the archive download step and a finish step that restarts the client.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.ui.account.FileTarget;
import ch.hin.cs.client.ui.controller.AbstractWizard;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.controller.DialogWindow;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.upgrade.AdminChecker;

public class UpgradeClientAction extends AbstractWizard {
	
	private ShutdownHandler shutdownHandler;
	private UpgradeService upgradeFacade;
	
	private UpgradeShutdownController downloadAction;
	private UpgradeClientController upgradeAction;
	private UpgradeFinishController restartAction;
	
	/**
	 * Creates a new UpgradeClientAction...
	 * 
	 * @param shutdownHandler
	 * @param upgradeFacade
	 */
	public UpgradeClientAction(ShutdownHandler shutdownHandler, UpgradeService upgradeFacade) {
		this.shutdownHandler = shutdownHandler;
		
		this.upgradeFacade = upgradeFacade;
	}
	
	/**
	 * Starts the UpgradeClientAction.
	 * 
	 * @param parent
	 * @param version
	 * @param install4j
	 * @param enableShutdown
	 */
	public void open(BaseWindow parent, Version version, AdminChecker install4j, boolean enableShutdown){
		if(version==null){
			throw new IllegalArgumentException("Cannot upgrade to a version which is 'null'!");
		}

		FileTarget upgradeData = new FileTarget();
		upgradeData.setTarget(version);
		
		// create the wizard
		wizard = new DialogWindow(parent, Messages.getMessage("UpgradeClientWizard.Title.UpgradeHINClient"));
		
		// create the controllers
		if(enableShutdown && shutdownHandler.isShutdownEnabled()){
			// The shutdown step is added only when the caller allows it, the ShutdownHandler
			// reports shutdown as enabled, and the AdminChecker reports no full admin rights but
			// membership of the admin group; in every other case the wizard starts with the
			// download step.
			if(!install4j.hasFullAdminRights()){
				if(install4j.isAdminGroup()){
					downloadAction = wizard.addController(new UpgradeShutdownController(wizard.getPanel(), upgradeData, shutdownHandler));
				}
			}
		}
		// These two steps are always added, after the optional shutdown step.
		upgradeAction = wizard.addController(new UpgradeClientController(wizard.getPanel(), upgradeData, upgradeFacade));
		restartAction = wizard.addController(new UpgradeFinishController(wizard.getPanel(), shutdownHandler));
		
		// show the wizard
		wizard.show();
	}
}
