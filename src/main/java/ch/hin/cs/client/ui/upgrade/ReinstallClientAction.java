/*
 * Opens a dialog wizard that reinstalls the client for a given version: a download step fetches
 * the installer, then a finish step runs it and restarts the client. The collaborators passed to
 * the constructor are kept and handed to the steps on each open call. Each call builds a new
 * dialog and new step controllers, replacing those from any earlier call.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.ui.account.FileTarget;
import ch.hin.cs.client.ui.controller.AbstractWizard;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.controller.DialogWindow;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;

public class ReinstallClientAction extends AbstractWizard {

	private DesktopOpener desktop;
	private Notifier notifier;
	private ShutdownHandler shutdownHandler;
	private UpgradeService upgradeFacade;
	
	private ReinstallClientController reinstallClientController;
	private ReinstallFinishController reinstallFinishController;
	
	/**
	 * Creates a new ReinstallClientAction...
	 * 
	 * @param desktop
	 * @param notifier
	 * @param shutdownHandler
	 * @param upgradeFacade
	 */
	public ReinstallClientAction(DesktopOpener desktop, Notifier notifier, ShutdownHandler shutdownHandler, UpgradeService upgradeFacade) {
		this.desktop = desktop;
		this.notifier = notifier;
		this.shutdownHandler = shutdownHandler;

		this.upgradeFacade = upgradeFacade;
	}

	/**
	 * Starts the ReinstallClientAction
	 * 
	 * @param version
	 */
	public void open(BaseWindow window, Version version) {
		if (version == null) {
			throw new IllegalArgumentException("Cannot download installer for a version which is 'null'!");
		}

		// One FileTarget is shared by both steps: it starts with only the target version, the
		// download step later stores the installer file in it, and the finish step reads that file
		// back.
		FileTarget upgradeData = new FileTarget();
		upgradeData.setTarget(version);
		
		// init the wizard
		wizard = new DialogWindow(window, Messages.getMessage("ReinstallClientWizard.Title.UpgradeClient"));
		// The download step is added before the finish step, which needs the file the download
		// step stores.
		reinstallClientController = wizard.addController(new ReinstallClientController(wizard.getPanel(), upgradeData, upgradeFacade));
		reinstallFinishController = wizard.addController(new ReinstallFinishController(wizard.getPanel(), upgradeData, desktop, notifier, shutdownHandler));
		
		// show the wizard
		wizard.show();
	}

}
