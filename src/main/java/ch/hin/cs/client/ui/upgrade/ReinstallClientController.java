/*
 * Wizard step that downloads the installer for the version held in a shared FileTarget and shows
 * its progress. Entering the step starts an asynchronous download, and the service reports
 * progress events and a final result to a listener that routes them to the private handlers below.
 * A successful result stores the installer file in the FileTarget and fires OK so the wizard moves
 * on. A failure leaves the step open with an error message.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.identity2.DownloadEvent;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.ui.account.FileTarget;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.upgrade2.ReinstallProgressView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.upgrade.error.VersionUpgradeException;

import java.io.File;

import org.apache.log4j.Logger;

public class ReinstallClientController extends AbstractStep<ReinstallProgressView> {

	private static final Logger logger = Logger.getLogger(ReinstallClientController.class);
	
	private UpgradeService upgradeFacade;
	private FileTarget upgradeData;
	
	/**
	 * Set in the instance initializer, which runs before the constructor body, so it already
	 * exists when enter() uses it; the anonymous listener is wrapped in an EdtResultListener that
	 * forwards to it.
	 */
	private ResultListener<File,VersionUpgradeException> downloadListener;
	{
		ResultListener<File, VersionUpgradeException> listener;
		listener = new AbstractResultListener<File,VersionUpgradeException>(){
			@Override
			public void onResult(ServiceResult<File,VersionUpgradeException> result){
				onDownloadResult(result);
			}
			@Override
			public void onEvent(Event event) {
				// Only DownloadEvent instances update the view; other event types are ignored.
				if(event instanceof DownloadEvent){
					onDownloadProgress((DownloadEvent)event);
				}
			}
		};
		
		downloadListener = new EdtResultListener<File, VersionUpgradeException>(listener);
	}
	
	public ReinstallClientController(WizardHost container, FileTarget upgradeData, UpgradeService upgradeFacade) {
		super(container, new ReinstallProgressView());
		
		if(upgradeData==null){
			throw new IllegalArgumentException("The UpgradeData must not be 'null'!");
		}
		if(upgradeFacade==null){
			throw new IllegalArgumentException("The UpgradeFacade must not be 'null'!");
		}
		
		this.upgradeData = upgradeData;
		this.upgradeFacade = upgradeFacade;
		
		page.getActionController().addListener(this);
	}
	
	@Override
	public void enter(){
		super.enter();
		
		// Each entry starts a new download; the call returns at once and the outcome arrives later
		// through downloadListener.
		upgradeFacade.downloadInstallerAsync(upgradeData.getTarget(), downloadListener);
	}
	
	@Override
	public void completeOk(){
		super.completeCancel();
	}
	
	private void onDownloadResult(ServiceResult<File, VersionUpgradeException> result){
		// getValue() either hands back the downloaded file or throws the VersionUpgradeException
		// the service failed with, and in that case no OK result is fired and the FileTarget keeps
		// no file.
		try {
			// assign the file location to the target
			upgradeData.setFile(result.getValue());
			
			// fire that we completed the wizard successfully
			fireResult(WizardResult.OK);
			
		} catch(VersionUpgradeException ex){
			logger.error("An error occurred, during the download of the installer!", ex);
			
			page.setMessage(Messages.getMessage("ReinstallClientController.Error.CouldNotDownloadInstallFiles"));
			
		} catch(Exception ex){
			logger.error("An exception occurred while trying to download the installer!", ex);
			
			page.setMessage(Messages.getMessage("ReinstallClientController.Error.DuringDownload"));
		}
	}
	
	private void onDownloadProgress(DownloadEvent event){
		
		// display data
		if(event.getState() == DownloadEvent.DownloadState.DOWNLOADING) {
			
			// A progress of -1 switches the bar to indeterminate mode; any other value is passed
			// to the bar as is.
			if(event.getProgress() == -1) {
				page.setIndeterminate(true);
				
			} else {
				page.setIndeterminate(false);
				page.setProgress(event.getProgress());
				
			}
			
		} else {
			page.setIndeterminate(true);
			
		}
		
		// The status text key is built from the state name, so state DOWNLOADING looks up
		// ReinstallClientController.DOWNLOADING; each state is expected to have a matching
		// message.
		page.setStatus(Messages.getMessage("ReinstallClientController." + event.getState().name()));
	}
}
