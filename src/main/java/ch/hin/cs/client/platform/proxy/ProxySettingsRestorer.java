/*
 * Restores proxy settings from the saved-settings file without a component. It loads the map,
 * optionally marks it for cleanup after an improper shutdown, passes it to the manager's
 * disableProxy, then deletes the file. Every failure is logged, and none is thrown.
 */
package ch.hin.cs.client.platform.proxy;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class ProxySettingsRestorer {

	private static final Logger logger = Logger.getLogger(ProxySettingsRestorer.class);

	private final ProxySettingsManager settingsManager;
	private final File settingsFile;

	public ProxySettingsRestorer(ProxySettingsManager propertyChanger, File filePwd) {
		if (propertyChanger == null) {
			throw new IllegalArgumentException("The ProxySettingsManager must not be 'null'!");
		}
		if (filePwd == null) {
			throw new IllegalArgumentException("The proxy settings file must not be 'null'!");
		}
		settingsManager = propertyChanger;
		settingsFile = filePwd;
	}

	public void restoreSettings(boolean cleanupAfterImproperShutdown) {
		Map<String, String> savedSettings;
		try {
			ProxySettingsStorage storage = new ProxySettingsStorage();
			savedSettings = storage.loadSettings(settingsFile);
			// ImproperShutdownProxyManager checks for this key when its restorePending flag is
			// unset; without the key it would skip the restore.
			if (cleanupAfterImproperShutdown) {
				savedSettings.put("CLEANUP_AFTER_IMPROPER_SHUT_DOWN", Boolean.TRUE.toString());
			}
		} catch (IOException ex) {
			logger.error("Could not load the old HTTP proxy settings from file "
					+ settingsFile.getAbsolutePath(), ex);
			// When the file cannot be read, nothing is restored and the file is left where it is.
			return;
		}
		try {
			settingsManager.disableProxy(savedSettings);
			// The file is deleted only after disableProxy returns normally; if disableProxy
			// throws, the file stays.
			if (!settingsFile.delete()) {
				logger.error("Could not delete the HTTP proxy settings file, "
						+ "please delete it manually: " + settingsFile.getAbsolutePath());
			}
		} catch (Exception ex) {
			logger.error("Could not restore the HTTP proxy settings", ex);
		}
	}
}
