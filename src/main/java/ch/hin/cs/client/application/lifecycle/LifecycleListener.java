package ch.hin.cs.client.application.lifecycle;

import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;

/**
 * The basic client behavior.
 *
 */
public interface LifecycleListener {

  /**
   * Set the identity registry.
   *
   * @param identityRegistry The identity registry.
   */
  void setIdentityRegistry(final IdentityRegistry identityRegistry);

  /**
   * Set the shutdown handler of the client.
   *
   * @param shutdownHandler The shutdown handler to be set.
   */
  void setShutdownHandler(final ShutdownHandler shutdownHandler);

  /**
   * Create the tray icon with its menu and show it.
   */
  void showTrayIcon();

  /**
   * Show a notification at the tray icon.
   *
   * @param title The notification title.
   * @param message The notification text.
   */
  void showNotification(final String title, final String message);

  /**
   * Show the client status.
   *
   * @param status The status level.
   */
  void showStatus(final StatusLevel status);

  /**
   * An identity was updated.
   *
   * @param identity The updated identity.
   */
  void identityUpdated(final Identity identity);

  /**
   * The active identity changed.
   *
   * @param loginName The login name of the new active identity, or null when none is active.
   */
  void activeIdentityChanged(final String loginName);

  /**
   * An identity was added.
   *
   * @param identity The added identity.
   */
  void identityAdded(final Identity identity);

  /**
   * An identity was removed.
   *
   * @param identity The removed identity.
   */
  void identityRemoved(final Identity identity);

  /**
   * Set the connection state policy.
   *
   * @param connectionStatePolicy The connection state policy.
   */
  void setConnectionStatePolicy(final ConnectionStatePolicy connectionStatePolicy);

  /**
   * Set the status provider.
   *
   * @param statusProvider The status provider.
   */
  void setStatusProvider(final StatusProvider statusProvider);

  /**
   * Set whether an upgrade is available.
   *
   * @param upgradeAvailable <code>true</code> iff an upgrade is available.
   */
  void setUpgradeAvailable(final boolean upgradeAvailable);

  /**
   * Set the client version shown in the tool tip.
   *
   * @param version The client version.
   */
  void setVersion(final String version);

  /**
   * Set the first status line of the tool tip.
   *
   * @param text The status line.
   */
  void setStatusLine1(final String text);

  /**
   * Set the second status line of the tool tip.
   *
   * @param text The status line.
   */
  void setStatusLine2(final String text);

  /**
   * Set the number of the last card seen.
   *
   * @param lastSeenIccsn The card number (ICCSN).
   */
  void setLastSeenIccsn(final String lastSeenIccsn);
}
