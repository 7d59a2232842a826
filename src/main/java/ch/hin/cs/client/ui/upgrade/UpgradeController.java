/*
 * Controller for a panel that shows one available version and lets the user read its release notes
 * or start an upgrade to it. The constructor checks its inputs, fetches the Notifier from the
 * ServiceLocator and binds two commands to the view. Each entry into the step refreshes the view
 * from the Version. The upgrade command picks a path by platform and by the version's admin-rights
 * flag, handing off to a reinstall or an upgrade wizard that it also obtains from the
 * ServiceLocator.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.upgrade2.UpgradeView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.client.upgrade.AdminChecker;
import ch.hin.cs.client.core.service.Notifier;

import java.net.URL;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class UpgradeController extends AbstractStep<UpgradeView> {
	
	private static final Logger logger = Logger.getLogger(UpgradeController.class);

	private Version version;
	private BaseWindow wizard;
	private DesktopOpener desktop;
	private AdminChecker install4jHelper;
	private Notifier notifier;
	
	public UpgradeController(BaseWindow wizard, WizardHost container, Version version, DesktopOpener desktop, AdminChecker install4jHelper) {
		this(wizard, container, version, desktop, install4jHelper, new UpgradeView());
	}
	
	UpgradeController(BaseWindow wizard, WizardHost container, Version version, DesktopOpener desktop, AdminChecker install4jHelper, UpgradeView view){
		setContainer(container);
		
		if(version==null){
			throw new IllegalArgumentException("The Version must not be 'null'!");
		}
		if(desktop==null){
			throw new IllegalArgumentException("The Desktop must not be 'null'!");
		}
		if(install4jHelper==null){
			throw new IllegalArgumentException("The Install4jHelper must not be 'null'!");
		}
		if(view==null){
			throw new IllegalArgumentException("The UpgradeView must not be 'null'!");
		}
		
		this.wizard = wizard;
		this.version = version;
		this.desktop = desktop;
		this.install4jHelper = install4jHelper;
		// The Notifier is looked up once here, so it must be registered with the ServiceLocator
		// before this controller is built.
		this.notifier = ServiceLocator.getService(Notifier.class);
		this.page = view;
		
		// register the Command handlers
		bindActions();
	}
	
	@Override
	public void enter(){
		super.enter();
		
		refreshView();
	}
	
	/**
	 * Has an effect only for the current version; for any other version the content visibility set
	 * by refreshView stays as it is.
	 */
	public void setAdminRightsRequired(boolean required) {
		if(!version.isCurrent()) {
			return;
		}
		
		page.setContentVisible(required);
	}
	
	private void openUrl(URL url, String errorMessage){
		try {
			// Any failure, including a URL that cannot be turned into a URI, is logged and
			// reported to the user through the Notifier instead of being thrown.
			desktop.browse(url.toURI());
			
		} catch(Exception ex){
			logger.error(MessageFormat.format("Could not open the website {0}.", url), ex);
			
			notifier.showError(wizard.getWindow(), errorMessage, ex);
		}
	}
	
	/**
	 * Adds the actions associated with the various panels.
	 */
	private void bindActions(){
		page.setReleaseNotesAction(new Command() {
			@Override
			public void execute() {
				openUrl(version.getReleaseNotesUrl(), Messages.getMessage("UpgradeController.Error.CouldNotOpenReleaseNotes"));
			}
		});
		
		page.setUpgradeAction(new Command(){
			@Override
			public void execute() {
				// On an OS whose name contains mac in any letter case, such as Mac OS X, the
				// command only opens a web page in the browser; a failure there is only logged,
				// with no message to the user.
				if(isMac(getOsName())) {
					try {
						desktop.browse("http://download.acme.example");
					} catch (DesktopException e) {
						
						logger.error("could not open web link http://download.acme.example", e);
					}
				} else {
					// A version that needs admin rights gets the reinstall wizard, which downloads
					// and runs an installer; otherwise the in-place upgrade wizard runs with the
					// shutdown step allowed.
					if(version.requiresAdminRights()) {
						ServiceLocator.getService(ReinstallClientAction.class).open(wizard, version);
						
					} else {
						ServiceLocator.getService(UpgradeClientAction.class).open(wizard, version, install4jHelper, true);
						
					}
				}
			}
			
			private String getOsName(){
				return (System.getProperty("os.name"));
			}
			
			private boolean isMac(String osName) {
				return osName.toLowerCase().contains("mac");
			}
		});
	}
	
	/**
	 * Refreshes the view.
	 */
	private void refreshView(){
		// display the version number
		page.setVersion(version.getVersionNumber().getVersionString());
		
		// display the short description
		if(version.getDescription()!=null){
			// Without a description the view's description is left untouched.
			page.setDescription(version.getDescription().getText());
		}
		
		// display a simple warning message if necessary
		if(version.requiresAdminRights()) {
			page.setDetails(Theme.warningSmallIcon, Messages.getMessage("UpgradeController.UpgradeRequiresAdministratorRights"));
		} else {
			page.hideDetails();
		}
		
		// The current version is highlighted and its content hidden; any other version is not
		// highlighted and shows its content.
		page.setHighlighted(version.isCurrent());
		
		page.setContentVisible(!version.isCurrent());
	}
	
}
