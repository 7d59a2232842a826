/*
 * Wizard step that downloads and applies the upgrade archive for the version held in a shared
 * FileTarget, showing progress while it runs. Entering the step starts the asynchronous service
 * call, and progress events and the final result come back through the listener field to the
 * private handlers. A successful result fires OK so the wizard moves on to the restart step. A
 * failure keeps the step open with an error message.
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
import ch.hin.cs.client.ui.upgrade2.UpgradeProgressView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.upgrade.error.VersionUpgradeException;

import org.apache.log4j.Logger;

public class UpgradeClientController extends AbstractStep<UpgradeProgressView> {

	private static final Logger logger = Logger.getLogger(UpgradeClientController.class);
	
	private UpgradeService upgradeFacade;
	
	private FileTarget upgradeData;
	
	/**
	 * The anonymous listener is wrapped in an EdtResultListener that forwards to it; the result
	 * carries no value, only success or failure.
	 */
	private ResultListener<Void, VersionUpgradeException> listener = new EdtResultListener<Void, VersionUpgradeException>(
			new AbstractResultListener<Void, VersionUpgradeException>(){
				@Override
				public void onResult(ServiceResult<Void, VersionUpgradeException> result){
					onUpgradeResult(result);
				}
				@Override
				public void onEvent(Event event){
					// Events other than DownloadEvent are ignored.
					if(event instanceof DownloadEvent){
						onUpgradeProgress((DownloadEvent)event);
					}
				}
			});
	
	public UpgradeClientController(WizardHost container, FileTarget upgradeData, UpgradeService upgradeFacade) {
		super(container, new UpgradeProgressView());
		
		
		if(upgradeData==null){
			throw new IllegalArgumentException("The UpgradeData must not be 'null'!");
		}
		if(upgradeFacade==null){
			throw new IllegalArgumentException("The UpgradeFacade must not be 'null'!");
		}
		
		this.upgradeData = upgradeData;
		this.upgradeFacade = upgradeFacade;
		
		// register as listener
		page.getActionController().addListener(this);
	}
	
	@Override
	public void enter(){
		super.enter();
		
		// Started anew on each entry; the call returns at once and the outcome arrives later
		// through listener.
		upgradeFacade.downloadArchiveAsync(upgradeData.getTarget(), listener);
	}
	
	@Override
	public void completeOk(){
		super.completeCancel();
	}
	
	private void onUpgradeResult(ServiceResult<Void, VersionUpgradeException> result){
		try {
			// The value is Void; the call matters only because it throws the
			// VersionUpgradeException when the upgrade failed, which skips the OK result.
			result.getValue();
			
			// fire that we completed the wizard successfully
			fireResult(WizardResult.OK);
			
		} catch(VersionUpgradeException ex){
			logger.error("An error occurred, during the upgrade of the client!", ex);
			
			// The message names the version taken from the exception, not the one in the
			// FileTarget.
			page.setMessage(Messages.formatMessage("UpgradeClientController.Error.CouldNotUpgradeToVersion", ex.getVersion().getVersionNumber()));
			
		} catch(Exception ex){
			logger.error("An exception occurred while trying to upgrade the client!", ex);
			
			page.setMessage(Messages.getMessage("UpgradeClientController.Error.DuringUpgrade"));
		}
	}
	
	private void onUpgradeProgress(DownloadEvent event){
		
		// display data
		if(event.getState() == DownloadEvent.DownloadState.DOWNLOADING) {
			
			// -1 marks unknown progress and switches the bar to indeterminate mode; other values
			// are passed to the bar unchanged.
			if(event.getProgress() == -1) {
				page.setIndeterminate(true);
				
			} else {
				page.setIndeterminate(false);
				page.setProgress(event.getProgress());
				
			}
			
		} else {
			page.setIndeterminate(true);
			
		}
		
		// The key comes from the state name, so state DOWNLOADING reads
		// UpgradeClientController.DOWNLOADING.
		page.setStatus(Messages.getMessage("UpgradeClientController." + event.getState().name()));
	}
}
