/*
 * Final reinstall step that runs the downloaded installer and restarts the client, or deletes the
 * installer when the user cancels. It reads the installer file that the download step stored in
 * the shared FileTarget, so it must come after that step. Cancelling asks for confirmation first,
 * while finishing opens the file through the DesktopOpener and then requests a restart.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.ui.account.FileTarget;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.upgrade2.ReinstallFinishView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.File;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class ReinstallFinishController extends AbstractStep<ReinstallFinishView> {

	private static final Logger logger = Logger.getLogger(ReinstallFinishController.class);
	
	private FileTarget upgradeData;
	private DesktopOpener desktop;
	private Notifier notifier;
	private ShutdownHandler shutdownHandler;
	
	/**
	 * Creates a new ReinstallFinishController...
	 * 
	 * @param container
	 * @param upgradeData
	 * @param desktop
	 * @param notifier
	 * @param shutdownHandler
	 */
	public ReinstallFinishController(WizardHost container, FileTarget upgradeData, DesktopOpener desktop, Notifier notifier, ShutdownHandler shutdownHandler) {
		super(container, new ReinstallFinishView());
		
		if(upgradeData==null){
			throw new IllegalArgumentException("The UpgradeData must not be 'null'!");
		}	
		if(desktop==null){
			throw new IllegalArgumentException("The Desktop must not be 'null'!");
		}
		if(notifier==null){
			throw new IllegalArgumentException("The Notifier must not be 'null'!");
		}
		if(shutdownHandler==null){
			throw new IllegalArgumentException("The ShutdownHandler must not be 'null'!");
		}
		
		this.upgradeData = upgradeData;
		this.desktop = desktop;
		this.notifier = notifier;
		this.shutdownHandler = shutdownHandler;
		
		page.getActionController().addListener(this);
	}
	
	@Override
	public void completeCancel(){
		int result = notifier.confirm(
				Messages.getMessage("ReinstallFinishController.Title.UpgradeClient"),
				Messages.getMessage("ReinstallFinishController.Question.DoYouReallyWantToCancel"));
		
		// Only a confirm result of 0 goes ahead; for any other answer the step stays open and the
		// file is kept.
		if(0==result){
			// delete the installer file
			File file = upgradeData.getFile();
			
			// A failed delete is only logged as a warning, and the cancel still completes.
			if(file.exists()){
				if(!file.delete()){
					logger.warn(MessageFormat.format("Could not delete the installer file {0}!", file));
				}
			}
			
			super.completeCancel();
		}
	}
	
	@Override
	public void completeOk(){
		try {
			// The installer is opened before the restart is requested, and the step completes only
			// after both calls return. If the file is gone, the user sees its path in an error
			// message and the wizard stays on this step.
			if(upgradeData.getFile().exists()){
				// run the installer
				desktop.open(upgradeData.getFile());
				
				// restart the client
				shutdownHandler.restart(false);
				
				// move onward
				super.completeOk();
				
			} else {
				page.setMessage(Messages.formatMessage("ReinstallFinishController.Error.MissingInstaller", upgradeData.getFile()));
			}
			
		} catch(DesktopException ex){
			// When the installer cannot be opened, no restart is requested and the step stays open
			// with the file path in the message.
			logger.error("Could not open the installer to continue the client upgrade!", ex);
			page.setMessage(Messages.formatMessage("ReinstallFinishController.Error.CouldNotExecuteInstaller", upgradeData.getFile()));
		}
	}
	
}
