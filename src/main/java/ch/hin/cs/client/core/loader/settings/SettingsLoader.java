/*
 * Parses the "ac2settings." resource as a Java properties file and wraps it in a SettingReader. If
 * loading fails, the result is SettingReader.DEFAULT, which answers every lookup with the caller's
 * default. The constructor takes connectionProvider before resourceFolder, the reverse of the
 * superclass order.
 */
package ch.hin.cs.client.core.loader.settings;

import ch.hin.cs.client.connection.ConnectionProvider;
import ch.hin.cs.client.core.loader.ResourceLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SettingsLoader extends ResourceLoader<SettingReader> implements SettingsProvider {

    public SettingsLoader(ConnectionProvider connectionProvider, File resourceFolder) {
        super(resourceFolder, connectionProvider, "ac2settings.");
    }

    protected SettingReader parseSettings(InputStream inputStream) throws IOException {
        final Properties properties = new Properties();
        // Properties.load reads ISO-8859-1 text with key=value lines. An IOException propagates
        // out of parse.
        properties.load(inputStream);

        return new SettingReader() {
            @Override
            public String toString() {
                return String.format("Client2Settings{%s}", properties);
            }

            // getString is not part of SettingReader, so it can only be called inside this
            // anonymous class.
            public String getString(String key, String defaultValue) {
                return properties.getProperty(key, defaultValue);
            }

            @Override
            public boolean getBoolean(String key, boolean defaultValue) {
                // A missing key turns into the default's string form, so it parses back to the
                // default. A value that is present gives true only if it equals "true", ignoring
                // case. Values like "yes" or "1" give false even when the default is true.
                return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)));
            }
        };
    }

    protected SettingReader defaultSettings() {
        return SettingReader.DEFAULT;
    }

    @Override
    protected SettingReader defaultValue() {
        return defaultSettings();
    }

    @Override
    protected SettingReader parse(InputStream inputStream) throws IOException {
        return parseSettings(inputStream);
    }
}
