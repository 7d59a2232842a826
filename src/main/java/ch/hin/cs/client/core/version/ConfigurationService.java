package ch.hin.cs.client.core.version;

/**
 * Holds the version string of the running client.
 */
public class ConfigurationService {

	private final String value;

	public ConfigurationService(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
