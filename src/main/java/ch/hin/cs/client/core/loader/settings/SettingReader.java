/*
 * Looks up boolean settings by key. DEFAULT ignores the key and always returns the caller's
 * default, so every setting keeps its default value.
 */
package ch.hin.cs.client.core.loader.settings;

public interface SettingReader {

    boolean getBoolean(String key, boolean defaultValue);

    SettingReader DEFAULT = new SettingReader() {
        public boolean getBoolean(String key, boolean defaultValue) {
            return defaultValue;
        }
    };
}
