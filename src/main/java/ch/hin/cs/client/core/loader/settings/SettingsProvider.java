package ch.hin.cs.client.core.loader.settings;

/**
 * SettingsLoader implements this through the getAllowed it inherits.
 */
public interface SettingsProvider {
    SettingReader getAllowed();
}
