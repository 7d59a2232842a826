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
  void setServiceLocator(final ShutdownHandler shutdownHandler);

  /**
   * Initialize the shutdown registry.
   */
  void initShutdownRegistry();

  /**
   * Set a system property.
   *
   * @param property The property name.
   * @param value The property value.
   */
  void setProperty(final String property, final String value);

  /**
   * Show the client status.
   *
   * @param status The status level.
   */
  void showStatus(final StatusLevel status);

  /**
   * Add a request handler.
   *
   * @param handler The handler.
   */
  void registerHandler(final Identity handler);

  /**
   * Show a client message.
   *
   * @param message The message to be appended.
   */
  void showMessage(final String message);

  /**
   * Remove a handler from being recipient.
   *
   * @param receiver The receiver to be removed.
   */
  void unregisterHandler(final Identity receiver);

  /**
   * Add a new callback receiver.
   *
   * @param receiver The receiver to be added.
   */
  void registerCallback(final Identity receiver);

  /**
   * Set the connection state policy.
   *
   * @param statusListener The connection state policy.
   */
  void setLookAndFeel(final ConnectionStatePolicy statusListener);

  /**
   * Set the status provider.
   *
   * @param statusProvider The status provider.
   */
  void setClientServices(final StatusProvider statusProvider);

  /**
   * Set the client in debug mode.
   *
   * @param debugMode <code>true</code> iff the client is running in debug mode.
   */
  void setDebugMode(final boolean debugMode);

  /**
   * Set the home directory.
   *
   * @param home The home directory.
   */
  void setHomeDirectory(final String home);

  /**
   * Set the current platform.
   *
   * @param platform The current platform.
   */
  void setPlatform(final String platform);

  /**
   * Set the user directory.
   *
   * @param user The user directory.
   */
  void setUserDirectory(final String user);

  /**
   * Set the window title.
   *
   * @param title The window title.
   */
  void setTitle(final String title);
}
