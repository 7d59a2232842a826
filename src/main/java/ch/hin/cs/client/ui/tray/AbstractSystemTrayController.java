/*
 * Base for the tray view: it holds the menu labels, the collaborators injected through the
 * LifecycleListener setters, the tooltip state and the last-seen card number, and it builds the
 * ActionListeners that a platform subclass attaches to its menu items. Each window-opening action
 * hands its result to attachWindow, which records the window for isWindowOpen and fires the
 * onWindowOpened and onWindowClosed hooks. The identity helpers decide which accounts the menu
 * lists, capped at five entries. The version and status-line setters each rebuild the tooltip
 * through the abstract setToolTip.
 */
package ch.hin.cs.client.ui.tray;

import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.application.lifecycle.StatusLevel;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.controller.ClientManagementController;
import ch.hin.cs.client.ui.controller.TrayNotificationController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.input.KeyboardInput;
import ch.hin.cs.client.ui.support.AccountSupport;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.support.Theme;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Abstract SystemTrayController class.
 *
 */
abstract class AbstractSystemTrayController implements LifecycleListener {

	/**
	 * Labels are resolved once, when the class is initialized; later calls to Messages do not
	 * change them.
	 */
	protected final static String caption = Messages.getMessage("AbstractSystemTrayController.trayicon.caption");

	protected final static String configurationLabel = Messages
			.getMessage("AbstractSystemTrayController.menu.configuration");

	protected final static String mainWindowLabel = Messages
			.getMessage("AbstractSystemTrayController.menu.main_window");

	protected final static String statusInfoLabel = Messages
			.getMessage("AbstractSystemTrayController.menu.statusinfo");

	protected final static String identityManagerLabel = Messages
			.getMessage("AbstractSystemTrayController.menu.identity.manager");

	protected final static String upgradeLabel = Messages.getMessage("AbstractSystemTrayController.menu.upgrade");

	protected final static String exitLabel = Messages.getMessage("AbstractSystemTrayController.menu.exit");

	/**
	 * Static and shared by every instance: it maps a resource path to the Image created for it, so
	 * each icon path is loaded only once.
	 */
	protected final static Map<String, Image> imageCache = new HashMap<String, Image>();

	protected IdentityRegistry identityManager;

	private ShutdownHandler shutdownHandler;

	private AccountSupport identityFilter = new AccountSupport();

	protected ConnectionStatePolicy connectionStatePolicy;

	protected StatusProvider statusProvider;

	protected boolean upgradeAvailable;

	/**
	 * Holds the listener most recently built by createDefaultAction, which is what
	 * triggerDefaultAction runs, so it stays null until createDefaultAction has run at least once.
	 */
	private ActionListener defaultAction;
	/**
	 * Only the latest window handed to attachWindow is kept, so isWindowOpen reflects that window
	 * alone.
	 */
	private BaseWindow window;

	private String version;

	private String statusLine1;

	private String statusLine2;

	/**
	 * Card number that the last-seen menu item shows and copies; null means that item is not
	 * built.
	 */
	private String lastSeenIccsn;

	@Override
	public void setUpgradeAvailable(final boolean upgradeAvailable) {
		this.upgradeAvailable = upgradeAvailable;
	}

	@Override
	public void setIdentityRegistry(IdentityRegistry identityManager) {
		this.identityManager = identityManager;
	}

	@Override
	public void setShutdownHandler(ShutdownHandler shutdownHandler) {
		this.shutdownHandler = shutdownHandler;
	}

	/**
	 * Besides returning the listener, this stores it in defaultAction, so each call replaces the
	 * listener that triggerDefaultAction will run.
	 */
	protected ActionListener createDefaultAction() {
		defaultAction = new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				attachWindow(ServiceLocator.getService(ClientManagementController.class).openStatusInformation());
			}
		};
		return defaultAction;
	}

	protected ActionListener createStatusAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				attachWindow(ServiceLocator.getService(TrayNotificationController.class).openOverview(null));
			}
		};
	}

	protected ActionListener createConfigurationAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				attachWindow(ServiceLocator.getService(ClientManagementController.class).openGeneralConfig());
			}
		};
	}

	protected ActionListener createUpgradeAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				attachWindow(ServiceLocator.getService(ClientManagementController.class).openClientUpgrade());
			}
		};
	}

	protected ActionListener createLastSeenAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The field is read when the item is clicked, not when the menu is built, so the
				// current value is copied; nothing is copied when no KeyboardInput service is
				// registered.
				KeyboardInput input = ServiceLocator.getService(KeyboardInput.class);
				if (input != null) {
					input.copyText(lastSeenIccsn);
				}
			}
		};
	}

	/**
	 * A null result, meaning nothing was opened, leaves the tracked window and the hooks
	 * untouched. The open hook runs before the close listener is added, and onWindowClosed fires
	 * on windowClosed, which AWT sends once the window has been disposed.
	 */
	private void attachWindow(BaseWindow baseWindow) {
		if (baseWindow == null) {
			return;
		}
		window = baseWindow;
		onWindowOpened();
		baseWindow.getWindow().addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosed(WindowEvent e) {
				onWindowClosed();
			}
		});
	}

	/**
	 * Empty hooks that a subclass can override to react to windows opened from the tray.
	 */
	protected void onWindowClosed() {
		// do nothing
	}

	protected void onWindowOpened() {
		// do nothing
	}

	protected ActionListener createExitAction() {
		return new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The overview is opened before the exit request is set. shutdownHandler must have been
				// set through setShutdownHandler first.
				attachWindow(ServiceLocator.getService(ClientManagementController.class).openOverview());
				shutdownHandler.setExitRequested(true);
			}
		};
	}

	/**
	 * The icon's own action is the default action, so creating it also sets defaultAction.
	 */
	protected ActionListener createIconAction() {
		return createDefaultAction();
	}

	/**
	 * Returns null for a null or unhandled level. On macOS the themed icon paths are used, and
	 * elsewhere fixed 16-pixel classpath images; both go through loadImage and its cache.
	 */
	public Image getStatusImage(StatusLevel status) {
		if (status != null) {
			switch (status) {
			case OK:
				return Theme.macOs ? loadImage(Theme.okIconPath) : loadImage("images/icons/icon_application_ok_16.png");
			case WARNING:
				return Theme.macOs ? loadImage(Theme.warningIconPath)
						: loadImage("images/icons/icon_application_warning_16.png");
			case ERROR:
				return Theme.macOs ? loadImage(Theme.errorIconPath)
						: loadImage("images/icons/icon_application_error_16.png");
			default:
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * A cached path is returned as is; otherwise the Toolkit creates the image from the system
	 * class loader resource URL and the result is stored under that path.
	 */
	private Image loadImage(String file) {
		Image image = null;
		if (imageCache.containsKey(file)) {
			image = imageCache.get(file);
		} else {
			image = Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource(file));
			imageCache.put(file, image);
		}
		return image;
	}

	/**
	 * Delegates to AccountSupport; the iteration order of the returned set decides which
	 * identities selectIdentities keeps.
	 */
	protected Set<Identity> filterIdentities(Set<Identity> identities) {
		return identityFilter.sortedCopy(identities);
	}

	@Override
	public void setStatusProvider(StatusProvider statusProvider) {
		this.statusProvider = statusProvider;
	}

	@Override
	public void setConnectionStatePolicy(ConnectionStatePolicy connectionStatePolicy) {
		this.connectionStatePolicy = connectionStatePolicy;
	}

	/**
	 * Fills at most five menu slots in total, with the active identity taking one, so at most four
	 * others are returned when one is active. It walks the set in order, skips the active identity
	 * and keeps only those the policy reports as running and connected. Example: an active
	 * identity plus seven connected others yields four. connectionStatePolicy and statusProvider
	 * must already be set.
	 */
	protected Set<Identity> selectIdentities(Set<Identity> filteredIdentities, Identity activeIdentity) {
		int total = 0;
		if (activeIdentity != null) {
			total++;
		}

		Set<Identity> identities = identityFilter.newAccountSet();
		for (Iterator<Identity> iter = filteredIdentities.iterator(); iter.hasNext();) {
			Identity identity = iter.next();
			// The cap is checked before anything else, so iteration stops as soon as five slots
			// are taken.
			if (total >= 5) {
				break;
			}
			if (identity.equals(activeIdentity)) {
				continue;
			}
			if (connectionStatePolicy.isRunningConnected(statusProvider.getState(),
					statusProvider.getIdentityStatus(identity),
					statusProvider.isAuthenticated(identity))) {
				identities.add(identity);
				total++;
			}
		}
		return identities;
	}

	/**
	 * Counts the active identity, if it is in the set, plus every connected other one, then
	 * subtracts the five menu slots; zero or less means everything fits. Example: an active
	 * identity plus seven connected others gives 8 - 5 = 3, matching the four shown by
	 * selectIdentities besides the active one.
	 */
	protected int countFurtherIdentities(Set<Identity> filteredIdentities, Identity activeIdentity) {
		int total = 0;
		for (Iterator<Identity> iterator = filteredIdentities.iterator(); iterator.hasNext();) {
			Identity identity = iterator.next();
			if (identity.equals(activeIdentity)) {
				total++;
				continue;
			}
			if (connectionStatePolicy.isRunningConnected(statusProvider.getState(),
					statusProvider.getIdentityStatus(identity),
					statusProvider.isAuthenticated(identity))) {
				total++;
			}
		}
		return total - 5;
	}

	/**
	 * True only while the last attached window exists and does not report itself closed.
	 */
	protected boolean isWindowOpen() {
		return window != null && !window.isClosed();
	}

	/**
	 * Passes a null event, which the listener built by createDefaultAction does not read.
	 */
	protected void triggerDefaultAction() {
		defaultAction.actionPerformed(null);
	}

	/**
	 * Version of this installation.
	 */
	@Override
	public void setVersion(String text) {
		version = text;
		refreshToolTip();
	}

	/**
	 * Status line 1.
	 *
	 */
	@Override
	public void setStatusLine1(String text) {
		statusLine1 = text;
		refreshToolTip();
	}

	/**
	 * Status line 2.
	 */
	@Override
	public void setStatusLine2(String text) {
		statusLine2 = text;
		refreshToolTip();
	}

	/**
	 * Indicates if a lastSeenICCSN is available.
	 *
	 * @return true if a lastSeenICCSN is available, otherwise false would be returned
	 */
	protected boolean hasLastSeenIccsn() {
		return lastSeenIccsn != null;
	}

	/**
	 * Gets the lastSeenICCSN as string value.
	 *
	 * @return the string value of the lastSeenICCSN
	 */
	protected String getLastSeenIccsn() {
		return lastSeenIccsn;
	}

	/**
	 * Sets the current lastSeenICCSN.
	 */
	@Override
	public void setLastSeenIccsn(final String lastSeenICCSN) {
		// The view rebuilds its menu after storing the value.
		lastSeenIccsn = lastSeenICCSN;
	}

	/**
	 * Refreshes the tool tip value of the system tray.
	 */
	public void refreshToolTip() {
		// Joins the caption, the formatted version and both status lines with CR LF breaks;
		// whether the text reaches an icon is up to setToolTip.
		setToolTip(caption
				+ " - "
				+ Messages.formatMessage("ClientManagement.Version",
						version) + "\r\n" + statusLine1 + "\r\n" + statusLine2);
	}

	/**
	 * Implemented per platform to push the text to the tray icon.
	 */
	protected abstract void setToolTip(String toolTip);
}
