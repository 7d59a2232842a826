package ch.hin.cs.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.hin.cs.client.config.exception.ConfigurationRuntimeException;
import ch.hin.cs.client.config.impl.PropertiesConfiguration;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LayeredConfigurationTest {

    /**
     * Layered as the starter does: a key set on the command line wins over the file layers and
     * cannot be changed; any other key is written to the top layer, hinclient.properties.
     */
    @Test
    void commandLineKeysAreLocked(@TempDir Path dir) throws Exception {
        Path configFile = dir.resolve("hinclient.config.properties");
        Files.writeString(configFile, "language=fr\nsession.timeout=600\n");
        Path userFile = dir.resolve("hinclient.properties");
        Files.writeString(userFile, "language=it\n");

        LayeredConfiguration layers = new LayeredConfiguration(new CommandLineConfiguration(new String[] { "language=de", "headless" }), false, false);
        layers = new LayeredConfiguration(load(configFile), layers, false, true);
        LayeredConfiguration configuration = new LayeredConfiguration(load(userFile), layers, true, true);

        assertEquals("de", configuration.getString("language"));
        assertTrue(configuration.getBoolean("headless"));
        assertThrows(ConfigurationRuntimeException.class, () -> configuration.setString("language", "en"));

        configuration.setString("session.timeout", "900");
        configuration.save();
        assertEquals("900", configuration.getString("session.timeout"));
        assertTrue(Files.readString(userFile).contains("session.timeout=900"));
    }

    private static Configuration load(Path file) throws Exception {
        Configuration configuration = new PropertiesConfiguration(file.toString());
        configuration.load();
        return configuration;
    }
}
