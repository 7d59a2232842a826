package ch.hin.cs.client.core.loader.settings;

/**
 * SettingsLoader implements this through the loadRemote it inherits.
 */
public interface SettingsProvider {
    SettingReader loadRemote();
}
