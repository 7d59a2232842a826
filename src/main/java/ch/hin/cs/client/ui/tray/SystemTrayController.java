/*
 * Wires the identity registry, the status provider and the smartcard manager to a single tray
 * view. The constructor hands the view its registry, shutdown handler and upgrade flag and
 * subscribes to status changes, and start then shows the icon before subscribing to card events.
 * Registry and active-identity callbacks go straight to the view, status changes recompute both
 * status lines from the active identity, and card events either update the last-seen number or
 * show a notification.
 */
package ch.hin.cs.client.ui.tray;

import ch.hin.cs.client.application.lifecycle.LifecycleListener;
import ch.hin.cs.client.application.lifecycle.StatusLevel;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.covercard.CoverCardInfo;
import ch.hin.cs.client.identity.IdentityListener;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity.RegistryListener;
import ch.hin.cs.client.smartcard.CardObserver;
import ch.hin.cs.client.smartcard.SmartcardManager;
import ch.hin.cs.client.status.EmptyStatusListener;
import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.i18n.Messages;

import java.util.Optional;

public class SystemTrayController extends EmptyStatusListener implements IdentityListener, RegistryListener, CardObserver {

	protected IdentityRegistry identityManager;
	private StatusProvider statusSource;
	private LifecycleListener trayView;
	/**
	 * Smartcard source; it may be null, and then start registers for no card events.
	 */
	private SmartcardManager listener;

	/**
	 * Constructor.
	 */
	public SystemTrayController(IdentityRegistry identityManager, StatusProvider statusSource, ShutdownHandler controller, LifecycleListener trayView, Configuration settings, SmartcardManager factory) {
		setIdentityManager(identityManager);
		this.trayView = trayView;
		this.trayView.setIdentityRegistry(identityManager);
		this.trayView.setShutdownHandler(controller);
		// The upgrade entry is offered unless the configuration disables it.
		this.trayView.setUpgradeAvailable(!settings.getBoolean("client.upgrade.disabled"));
		this.statusSource = statusSource;
		// Status callbacks can arrive from this point on, before start has shown the icon.
		this.statusSource.addListener(this);
		this.listener  = factory;
	}

	/**
	 * Start the listener.
	 */
	public void start() {
		// The icon is shown before the observer is added, so the first card callback already finds
		// it.
		trayView.showTrayIcon();
		if (this.listener != null) {
			this.listener.addObserver(this);
		}
	}

	@Override
	public void onActiveIdentityChanged(Identity activeIdentity, Identity previousIdentity) {
		// Only the login name is passed on, or null when no identity is active.
		trayView.activeIdentityChanged(activeIdentity != null ? activeIdentity.getLoginName() : null);
	}

	@Override
	public void onIdentityAdded(Identity identity) {
		// In WindowsSystemTrayView these registry callbacks only rebuild the menu.
		trayView.identityAdded(identity);
	}

	@Override
	public void onIdentityRemoved(Identity identity) {
		trayView.identityRemoved(identity);
	}

	@Override
	public void onIdentityUpdated(Identity updatedIdentity, Identity identity) {
		// Only the new state is forwarded; the second argument is dropped.
		trayView.identityUpdated(updatedIdentity);
	}

	public void setStatus(StatusLevel status) {
		trayView.showStatus(status);
	}

	public void setIdentityManager(IdentityRegistry identityManager) {
		// Detaches from the previous registry first, so this controller never gets callbacks from
		// two registries; on the first call, from the constructor, there is none. A null argument
		// fails at the add calls.
		if (this.identityManager != null) {
			this.identityManager.removeActiveIdentityListener(this);
			this.identityManager.removeRegistryListener(this);
		}
		this.identityManager = identityManager;
		this.identityManager.addActiveIdentityListener(this);
		this.identityManager.addRegistryListener(this);
	}

	public void setStatusMessage(String message) {
		trayView.setStatusLine1(message);
	}

	@Override public
	void onIdentityStatusChanged(Identity identity, IdentityStatus status) {
		refreshTray();
	}


	public void refreshTray() {
		Identity identity = identityManager.getActiveIdentity();
		String message = Optional.ofNullable(identity).flatMap(id -> Optional.ofNullable(id.getLoginName())).orElse("");
		Boolean authenticated = Optional.ofNullable(identity).map(this::isAuthenticated).orElse(false);
		if (authenticated) {
			this.setStatusMessage(Messages.getMessage("StatusInformationMessageView.label.everythingOk"));
			this.trayView.setStatusLine2(Messages.getMessage("SystemTray.AuthenticatedIdentity") + message);
		} else {
			this.setStatusMessage("");
			this.trayView.setStatusLine2(Messages.getMessage("SystemTray.NoActiveIdentity"));
		}
	}


	private Boolean isAuthenticated(final Identity identity) {
		// Only AUTHENTICATED counts; every other status, null included, yields false.
		return IdentityStatus.AUTHENTICATED == statusSource.getIdentityStatus(identity);
	}



	@Override
	public void onIccsnChanged(final String iccsn) {
		trayView.setLastSeenIccsn(iccsn);
	}

	@Override
	public void onCoverCardData(CoverCardInfo info, final String lastIccsn) {
		// The card number becomes the notification title and the cover card's display name becomes
		// its text.
		trayView.showNotification(lastIccsn, info.getDisplayName());
	}

}
