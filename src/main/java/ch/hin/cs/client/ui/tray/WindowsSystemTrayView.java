/*
 * Implements the tray view with the AWT SystemTray. showTrayIcon creates the icon with the OK
 * image and an empty popup menu, and each identity change or new card number rebuilds that menu
 * from scratch on the Swing event thread. The menu lists the active and connected identities, bold
 * headers that open the default window, status, configuration, optional upgrade and last-seen
 * entries, and exit. On a platform without a system tray the icon stays null, and menu, tooltip,
 * status and notification updates do nothing.
 */
package ch.hin.cs.client.ui.tray;

import ch.hin.cs.client.application.lifecycle.ApplicationException;
import ch.hin.cs.client.application.lifecycle.StatusLevel;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.controller.IdentityActivationController;
import ch.hin.cs.client.ui.i18n.Messages;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * SystemTrayView for the Windows platform.
 *
 */
public class WindowsSystemTrayView extends AbstractSystemTrayController {

	/**
	 * Null until showTrayIcon succeeds on a platform with tray support; every updater checks it.
	 */
	private TrayIcon trayIcon;
	private PopupMenu popupMenu;

	@Override
	public void showTrayIcon() {
		try {
			popupMenu = new PopupMenu();
			if (SystemTray.isSupported()) {
				trayIcon = createTrayIcon(getStatusImage(StatusLevel.OK), caption, popupMenu);
				// Tooltip text set through setVersion and the other setters before this
				// point was dropped, because setToolTip ignores a null icon. This call applies it
				// now.
				refreshToolTip();
				// Fills the menu before the icon is added to the tray.
				refresh();
				SystemTray tray = SystemTray.getSystemTray();
				tray.add(trayIcon);
			}
		} catch (AWTException e) {
			throw new ApplicationException("exception while starting WindowsTrayController: " + e.getMessage(), e);
		}
	}

	@Override
	public void showStatus(final StatusLevel status) {
		// setImage runs on the Swing event thread, whichever thread calls showStatus.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (trayIcon != null) {
					trayIcon.setImage(getStatusImage(status));
				}
			}
		});
	}

	private TrayIcon createTrayIcon(Image image, String caption, PopupMenu menu) {
		// Because getPopupMenu is overridden, a menu request made while a tray window is open runs
		// the default action instead and returns null, so no menu appears.
		TrayIcon trayIcon = new TrayIcon(image, caption) {

			@Override
			public PopupMenu getPopupMenu() {
				if (isWindowOpen()) {
					triggerDefaultAction();
					return null;
				}
				return super.getPopupMenu();
			}
		};
		trayIcon.setPopupMenu(menu);
		trayIcon.addActionListener(createIconAction());
		trayIcon.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseReleased(MouseEvent e) {
				// Right-button releases are left to the popup menu; any other button runs the
				// default action.
				if (e.getButton() == MouseEvent.BUTTON3) {
					return;
				} else {
					triggerDefaultAction();
				}
			}
		});
		return trayIcon;
	}

	private void rebuildMenu(PopupMenu menu) {
		if (menu == null) {
			throw new IllegalArgumentException("PopupMenu instance must not be null");
		}
		// Emptied and refilled on every rebuild, so the items and their listeners match the
		// current identities, flags and card number.
		menu.removeAll();
		addIdentityItems(menu);
		menu.addSeparator();
		addHeaderItem(menu, identityManagerLabel);
		addStatusItem(menu);
		addConfigurationItem(menu);
		addUpgradeItem(menu);
		if (hasLastSeenIccsn()) {
			menu.addSeparator();
			addLastSeenItem(menu);
		}
		menu.addSeparator();
		addExitItem(menu);
	}

	private void addIdentityItems(final PopupMenu menu) {
		// The active identity, when present, is listed first and checked; the others come from
		// selectIdentities and are unchecked.
		Identity active = identityManager.getActiveIdentity();
		Set<Identity> ordered = filterIdentities(identityManager.getIdentities());
		if (active != null) {
			addIdentityItem(menu, active, true);
		}
		for (Iterator<Identity> i = selectIdentities(ordered, active).iterator(); i.hasNext();) {
			Identity identity = i.next();
			addIdentityItem(menu, identity, false);
		}
		// Zero or less means every eligible identity already has an entry, so no
		// further-identities header is added.
		int bound = countFurtherIdentities(ordered, active);
		if (bound > 0) {
			addHeaderItem(menu, Messages.formatMessage("AbstractSystemTrayController.menu.furtherIdentities",
					Integer.valueOf(bound)));
		}
	}

	private MenuItem addIdentityItem(final PopupMenu menu, final Identity identity, boolean state) {
		final CheckboxMenuItem menuItem = new CheckboxMenuItem(identity.getLoginName(), state);
		menuItem.addItemListener(new ItemListener() {

			@Override
			public void itemStateChanged(ItemEvent e) {
				// Undoes the toggle AWT just made, so the check mark stays as built; the click
				// only requests activation of that login name.
				if (e.getStateChange() == ItemEvent.DESELECTED) {
					menuItem.setState(true);
				} else if (e.getStateChange() == ItemEvent.SELECTED) {
					menuItem.setState(false);
				}
				ServiceLocator.getService(IdentityActivationController.class).activateLoginName(
						identity.getLoginName());
			}
		});
		menu.add(menuItem);
		return menuItem;
	}

	private void addStatusItem(PopupMenu menu) {
		MenuItem status = new MenuItem(statusInfoLabel);
		status.addActionListener(createStatusAction());
		menu.add(status);
	}

	private void addUpgradeItem(PopupMenu menu) {
		if (upgradeAvailable) {
			MenuItem status = new MenuItem(upgradeLabel);
			status.addActionListener(createUpgradeAction());
			menu.add(status);
		}
	}

	private void addConfigurationItem(PopupMenu menu) {
		MenuItem status = new MenuItem(configurationLabel);
		status.addActionListener(createConfigurationAction());
		menu.add(status);
	}

	private void addExitItem(PopupMenu menu) {
		MenuItem exitItem = new MenuItem(exitLabel);
		exitItem.addActionListener(createExitAction());
		menu.add(exitItem);
	}

	private void addHeaderItem(PopupMenu menu, String label) {
		MenuItem windowItem = new MenuItem(label);

		Map<TextAttribute, Object> font = new HashMap<TextAttribute, Object>();
		font.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
		windowItem.setFont(new Font(font));

		// Header items open the default window, and because they call createDefaultAction they
		// also replace the listener that triggerDefaultAction runs.
		windowItem.addActionListener(createDefaultAction());
		menu.add(windowItem);
	}

	private void addLastSeenItem(PopupMenu menu) {
		// The label shows the number as it was when the menu was built; the copy action reads the
		// field at click time.
		String label = Messages.formatMessage("AbstractSystemTrayController.menu.lastSeenICCSN", getLastSeenIccsn());
		MenuItem copyItem = new MenuItem(label);
		copyItem.addActionListener(createLastSeenAction());
		menu.add(copyItem);
	}

	@Override
	public void showNotification(final String title, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (trayIcon != null) {
					trayIcon.displayMessage(title, message, TrayIcon.MessageType.INFO);
				}
			}
		});
	}

	@Override
	public void activeIdentityChanged(String message) {
		// The message argument is ignored; the menu is rebuilt from the registry.
		refresh();
	}

	@Override
	public void identityAdded(Identity identity) {
		refresh();
	}

	@Override
	public void identityRemoved(Identity identity) {
		refresh();
	}

	@Override
	public void identityUpdated(Identity identity) {
		refresh();
	}

	@Override
	protected void setToolTip(String toolTip) {
		if (trayIcon != null) {
			trayIcon.setToolTip(toolTip);
		}
	}

	@Override
	public void setLastSeenIccsn(String title) {
		// The value is stored first, so the rebuilt menu sees it.
		super.setLastSeenIccsn(title);
		refresh();
	}

	/**
	 * It's safe to invoke this method from an arbitrary Thread.
	 */
	private void refresh() {
		// Runs inline on the event thread and is queued otherwise, so the menu is only ever
		// changed on the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			refreshTask.run();
		} else {
			SwingUtilities.invokeLater(refreshTask);
		}
	}

	/**
	 * One shared task; rebuilding is skipped until the icon exists, because showTrayIcon builds
	 * the menu itself.
	 */
	private final Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			if (trayIcon != null) {
				rebuildMenu(popupMenu);
			}
		}
	};
}
