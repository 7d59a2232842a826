/*
 * Final upgrade step whose OK action restarts the client through the ShutdownHandler with no extra
 * arguments. The step completes only when the restart call returns without an exception; otherwise
 * the error is logged, a message is shown, and the user stays on the step and can try again.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.LauncherNotFoundException;
import ch.hin.cs.client.core.service.ShutdownException;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.upgrade2.UpgradeFinishView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import org.apache.log4j.Logger;

public class UpgradeFinishController extends AbstractStep<UpgradeFinishView> {
	
	private static final Logger logger = Logger.getLogger(UpgradeFinishController.class);
	
	private ShutdownHandler shutdownHandler;
	
	/**
	 * Creates a new UpgradeFinishController...
	 * 
	 * @param container
	 * @param shutdownHandler
	 */
	public UpgradeFinishController(WizardHost container, ShutdownHandler shutdownHandler) {
		super(container, new UpgradeFinishView());
		
		if(shutdownHandler==null){
			throw new IllegalArgumentException("The ShutdownHandler must not be 'null'!");
		}
		
		this.shutdownHandler = shutdownHandler;
		
		page.getActionController().addListener(this);
	}
	
	@Override
	public void completeOk(){
		try {
			shutdownHandler.restart(false, new String[0]);
			
			super.completeOk();
			
		} catch(LauncherNotFoundException ex){
			// A missing launcher gets its own message, separate from other restart failures.
			logger.error("Could not find the launcher to restart the Acme App.", ex);
			
			page.setMessage(Messages.getMessage("UpgradeFinishController.Error.CouldNotFindLauncher"));
			
		} catch(ShutdownException ex){
			logger.error("Could not restart the Acme App.", ex);
			
			page.setMessage(Messages.getMessage("UpgradeFinishController.Error.CouldNotRestartClient"));
		} 
	}
}
