/*
 * Per-user terminal server configuration: it copies five user-prefixed port settings from a
 * delegate into its own map under unprefixed keys. Two flags are preset to "true". The port keys
 * exist only after load, which fails if any port is missing.
 */
package ch.hin.cs.client.config.impl;

import ch.hin.cs.client.config.AbstractMapConfiguration;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.exception.ConfigurationException;

import java.util.HashMap;
import java.util.Map;

public class TerminalServerConfiguration extends AbstractMapConfiguration {
	
	private Map<Object, Object> values = new HashMap<Object, Object>();
	private Configuration delegate;
	private String userName;
	
	
	public TerminalServerConfiguration(Configuration delegate, String userName) {
		super(null, null);
		this.delegate = delegate;
		// Because the name is lowercased, delegate keys must use the lowercase user name as their
		// prefix.
		this.userName = userName.toLowerCase();
		this.values.put("terminalserver",  String.valueOf(true));
		this.values.put("client.upgrade.disabled",  String.valueOf(true));
	}
	


    /**
     * Loads the following user-specific keys into the map:
     * <ul>
     * <li>hinclient.httpproxy.port</li>
     * <li>hinclient.smtpproxy.port</li>
     * <li>hinclient.pop3proxy.port</li>
     * <li>hinclient.clientapi.port</li>
     * <li>hinclient.imapproxy.port</li>
     * </ul>
     */
	@Override
	public void load() throws ConfigurationException {
		delegate.load();
		loadKey("hinclient.httpproxy.port", delegate, values);
		loadKey("hinclient.smtpproxy.port", delegate, values);
		loadKey("hinclient.pop3proxy.port", delegate, values);
		loadKey("hinclient.clientapi.port", delegate, values);
		loadKey("hinclient.imapproxy.port", delegate, values);
	}
	
	
	private void loadKey(String key, Configuration source, Map<Object, Object> target) throws ConfigurationException {
		int value = source.getInt(userName+"."+key);
		
		// getInt gives 0 for an absent key, so 0 counts as missing. For user "Bob",
		// hinclient.smtpproxy.port is read as bob.hinclient.smtpproxy.port.
		if (value==0) {
			throw new ConfigurationException("Cannot load terminal server configuration for user " + userName + " and key " + key);
		}
		target.put(key, value);
	}
	
	
	protected Map<Object, Object> getValues() {
		return values;
	}
	
	@Override
	protected Object getValue() {
		return getValues();
	}

}
