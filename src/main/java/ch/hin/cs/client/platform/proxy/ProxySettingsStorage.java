package ch.hin.cs.client.platform.proxy;

import ch.hin.cs.client.archive.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Utility class for loading and saving proxy settings to a file
 *
 */
public class ProxySettingsStorage {

	/**
	 * Loads the old proxy settings from a file.
	 *
	 * @return The loaded map.
	 *
	 * @throws IOException
	 */
	public Map<String, String> loadSettings(File settingsFile) throws IOException {
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(settingsFile));
			Properties props = new Properties();
			props.load(in);
			Map<String, String> settingsMap = new HashMap<String, String>();
			// The cast holds because Properties filled by load contains only String keys. No
			// defaults are set, so propertyNames lists just the loaded keys.
			for (Enumeration<String> e = (Enumeration<String>)props.propertyNames(); e.hasMoreElements();) {
				String key = e.nextElement();
				settingsMap.put(key, props.getProperty(key));
			}
			return settingsMap;
		} finally {
			IoUtils.closeQuietly(in);
		}
	}

	/**
	 * Saves proxy settings to a file.
	 * 
	 * @param map
	 *            the settings
	 * @param path
	 *            the file to save to
	 * 
	 * @throws IOException
	 */
	public void saveSettings(Map<String, String> map, File path) throws IOException {
		Properties props = new Properties();

		for (Map.Entry<String, String> entry : map.entrySet()) {
			final String key = entry.getKey();
			final String value = entry.getValue();

			// Properties rejects null keys and values with a NullPointerException. Checking first
			// reports the offending key as an IOException instead.
			if (key == null)
				throw new IOException("A key is null");

			if (value == null)
				throw new IOException("The value for the key \"" + key + "\" is null");

			props.setProperty(entry.getKey(), entry.getValue());
		}

		BufferedOutputStream outs = null;
		try {
			outs = new BufferedOutputStream(new FileOutputStream(path));
			// Any existing file at the path is overwritten.
			props.store(outs, "Old HTTP proxy settings. Do not modify!");
		} finally {
			IoUtils.closeOrThrow(outs);
		}
	}
}
