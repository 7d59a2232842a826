package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.core.version.VersionValidity;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.upgrade2.CurrentVersionView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.util.Calendar;

/**
 * This class implements the UI controller part of the current version
 * panel.
 * 
 * The current version panel displays information about the currently
 * used version of the client.
 * 
 */
public class CurrentVersionController extends AbstractStep<CurrentVersionView> {

	// the version which will be displayed
	private Version version;
	
	/**
	 * Creates a new CurrentVersionController with the specified view and model.
	 * 
	 * @param container the WizardHost to which the controller belongs
	 * @param version the Version to display
	 */
	public CurrentVersionController(WizardHost container, Version version) {
		this(container, version, new CurrentVersionView());
	}
	
	/**
	 * Creates a new CurrentVersionController with the specified view and model.
	 * 
	 * @param container the WizardHost to which the controller belongs
	 * @param version the Version to display
	 * @param view the CurrentVersionView to use for the controller
	 */
	CurrentVersionController(WizardHost container, Version version, CurrentVersionView view){
		// This constructor sets the container and page itself, so a view can be supplied from
		// outside. The public constructor always passes a new view.
		setContainer(container);
		
		if(version==null){
			throw new IllegalArgumentException("The Version must not be 'null'!");
		}
		if(view==null){
			throw new IllegalArgumentException("The CurrentVersionView must not be 'null'!");
		}
		
		this.version = version;
		this.page = view;
	}
	
	@Override
	public void enter(){
		super.enter();
		// Re-evaluated on every entry rather than once in the constructor, so the text follows the
		// current state of the validity periods.
		refreshView();
	}
	
	/**
	 * Returns whether the given validity is reached and carries a message.
	 */
	private boolean hasReachedMessage(VersionValidity validity){
		if(!VersionValidity.isExpired(validity)){
			return false;
		}
		// A reached period without a message counts as false here. The details panel is then
		// disposed rather than showing empty text.
		if(validity.getMessage()==null){
			return false;
		}
		return true;
	}
	
	private void refreshView(){
		// display the version number
		page.setVersion(version.getVersionNumber().getVersionString());
		
        // check for validity of the version
        if(version.getExpiration()!=null){
        	
        	// get the calendar
        	Calendar cal = version.getExpiration().getDate();
        
        	// Expiration is checked before the warning period. An expired version never shows the
        	// remaining-days text, even when the warning period is also reached.
        	if(VersionValidity.isExpired(version.getExpiration())){
        		
        		// version is actually expired, display date
        		page.setExplanation(Messages.formatMessage("CurrentVersionController.CurrentVersionIsExpired", cal.getTime()));
        		
        	} else {
        		
        		// Only evaluated while the expiration is not yet reached. The remaining days come
        		// from the expiration, not from the warning period.
        		if(VersionValidity.isExpired(version.getUpgradeValidity())){
        			
        			// version will expire soon, display days and date
            		page.setExplanation(Messages.formatMessage("CurrentVersionController.VersionIsValidForXDays", version.getExpiration().getDaysLeft(), cal.getTime()));
        		
            	} else {
            		
            		// version is valid, display date
            		page.setExplanation(Messages.formatMessage("CurrentVersionController.VersionIsValidUntil", cal.getTime()));
            		
            	}
            	
        	}
        	
        } else {
        	// clear explanation
        	page.setExplanation(null);
        	
        }
        
        /*
         * show an error if the expiration is reached, a warning if the
         * warning period is reached, else dispose the details panel
         */
        if(hasReachedMessage(version.getExpiration())){
            // Expiration takes priority: when both periods are reached and carry messages, only
            // the error is shown.
            page.setDetails(Theme.errorSmallIcon, version.getExpiration().getMessage().getText());
            
        } else if(hasReachedMessage(version.getUpgradeValidity())){
            page.setDetails(Theme.warningSmallIcon, version.getUpgradeValidity().getMessage().getText());
            
        } else {
            page.hideDetails();
            
        }
	}
	
}
