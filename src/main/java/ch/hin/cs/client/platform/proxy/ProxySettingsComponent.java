/*
 * Switches the platform proxy on when the component starts and restores the earlier settings when
 * it stops. A ProxySettingsManager makes the platform changes, and a ProxySettingsStorage keeps
 * the returned saved-settings map in a file between the two. start calls applyProxySettings, which
 * enables the proxy and writes the map to the file; stop reads the file back, hands the map to
 * disableProxy and deletes the file. The started flag makes stop do nothing unless start
 * completed, and run lets the component be stopped from a Runnable, logging any failure instead of
 * throwing it.
 */
package ch.hin.cs.client.platform.proxy;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentException;
import ch.hin.cs.client.config.Configuration;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This component enables the HTTP proxy when it is started and restores the
 * proxy settings when it is stopped.
 * 
 */
public class ProxySettingsComponent implements Component, Runnable {

	private static final Logger logger = Logger.getLogger(ProxySettingsComponent.class);

	protected Configuration configuration;
	private ProxySettingsManager settingsManager;
	/**
	 * Holds the saved settings from start until stop; it is deleted only after a successful
	 * restore.
	 */
	private File settingsFile;
	private ProxySettingsStorage storage;
	private String name;
	/**
	 * Becomes true only after applyProxySettings has returned normally and is cleared only after
	 * restoreOriginalSettings has returned normally.
	 */
	private boolean started;

	/**
	 * Create a new HTTPProxySettingsManagerComponent.
	 * 
	 * @param configuration
	 *            Configuration with the proxy settings.
	 * @param proxySettingsManager
	 *            The platform specific {@link ProxySettingsManager}.
	 * @param settingsFile
	 *            The file to store the old proxy settings.
	 */
	public ProxySettingsComponent(String proxyName, Configuration configuration, ProxySettingsManager proxySettingsManager, File settingsFile,
			ProxySettingsStorage storage) {
		// All four dependencies are checked here; proxyName is not, so getName and toString return
		// null when it is null.
		if (configuration == null) {
			throw new IllegalArgumentException("The Configuration must not be 'null'!");
		}
		if (proxySettingsManager == null) {
			throw new IllegalArgumentException("The ProxySettingsManager must not be 'null'!");
		}
		if (settingsFile == null) {
			throw new IllegalArgumentException("The proxy settings File must not be 'null'!");
		}
		if (storage == null) {
			throw new IllegalArgumentException("The ProxySettingsStorage must not be 'null'!");
		}
		this.name = proxyName;
		this.configuration = configuration;
		settingsManager = proxySettingsManager;
		this.settingsFile = settingsFile;
		this.storage = storage;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public synchronized void restart() throws ComponentException {
		// When the component is not started, stop does nothing and restart acts as start; if stop
		// throws, start is never reached.
		stop();
		start();
	}

	/**
	 * Stops the component and restores the HTTP proxy settings. A failure is
	 * only logged.
	 */
	@Override
	public void run() {
		try {
			stop();
		} catch (ComponentException ex) {
			logger.error("Could not restore the HTTP proxy settings properly.", ex);
		}
	}

	@Override
	public synchronized void start() throws ComponentException {
		// A second start throws IllegalStateException, which is unchecked and is not a
		// ComponentException.
		if (started)
			throw new IllegalStateException("The HTTPProxySettingsManagerComponent is already started!");
		applyProxySettings();
		// Set only after the proxy was enabled and the map saved, so a failed start leaves the
		// component stopped and a later stop attempts no restore.
		started = true;
	}

	@Override
	public synchronized void stop() throws ComponentException {
		if (started) {
			// If restoring throws, started stays true, so a later stop tries the restore again.
			restoreOriginalSettings();
			started = false;
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	private synchronized void restoreOriginalSettings() throws ComponentException {
		Map<String, String> savedSettings;
		try {
			savedSettings = storage.loadSettings(settingsFile);
		} catch (IOException ex) {
			throw new ComponentException("Could not load the old HTTP proxy settings from file "
					+ settingsFile.getAbsolutePath(), ex);
		}
		try {
			// The file is deleted only after disableProxy returns, so it stays on disk when the
			// restore fails. A failed delete throws a ComponentException, which the catch below
			// wraps in another ComponentException.
			settingsManager.disableProxy(savedSettings);
			if (!settingsFile.delete()) {
				throw new ComponentException("Could not delete the HTTP proxy settings file, please delete it manually: "
						+ settingsFile.getAbsolutePath());
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Restored the HTTP proxy settings.");
			}
		} catch (Exception ex) {
			throw new ComponentException("Could not restore the old HTTP proxy settings.", ex);
		}
	}

	private synchronized void applyProxySettings() throws ComponentException {
		// Proxy host and port are read from the configuration on each start, so a restart picks up
		// changed values.
		String proxyServerUrl = configuration.getString("hinclient.proxy.host");
		int proxyPort = configuration.getInt("hinclient.httpproxy.port");
		Map<String, String> savedSettings = null;
		try {
			savedSettings = settingsManager.enableProxy(proxyServerUrl, proxyPort);
		} catch (Exception ex) {
			throw new ComponentException("Could not change the proxy settings to enable the HTTP proxy server", ex);
		}
		// When the manager returns null, nothing is written to the settings file.
		if (savedSettings != null) {
			try {
				storage.saveSettings(savedSettings, settingsFile);
				if (logger.isDebugEnabled()) {
					logger.debug("HTTP proxy settings changed. The old HTTP proxy settings have been saved to the file "
							+ settingsFile.getAbsolutePath());
				}
			} catch (IOException ex) {
				// When the map cannot be saved, the proxy is turned off again with the same map,
				// so the changed system settings do not outlive the process without a record of
				// the old values. If that also fails, the ComponentException carries that failure
				// instead of the save error.
				try {
					settingsManager.disableProxy(savedSettings);
				} catch (Exception ex1) {
					throw new ComponentException("Could not restore the old HTTP proxy settings after trying to enable them.", ex1);
				}
				throw new ComponentException("Could not save the old HTTP proxy settings to the file " + settingsFile.getAbsolutePath(), ex);
			}
		}
	}
}
