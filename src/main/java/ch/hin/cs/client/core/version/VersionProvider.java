package ch.hin.cs.client.core.version;

import ch.hin.cs.client.config.Configuration;

/**
 * Reads the version of the running client from the configuration key version.string.
 */
public class VersionProvider {

	private final ConfigurationService configurationService;

	public VersionProvider(Configuration configuration) {
		configurationService = new ConfigurationService(configuration.getString("version.string"));
	}

	public ConfigurationService getConfigurationService() {
		return configurationService;
	}
}
