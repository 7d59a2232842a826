/*
 * Reads and writes a configuration as a java.util.Properties file at one fixed path. load and save
 * are the store interface and forward to loadProperties and storeProperties. I/O failures on
 * either side surface as ConfigurationStoreException, though load throws it without declaring it.
 */
package ch.hin.cs.client.config.impl;

import ch.hin.cs.client.archive.IoUtils;
import ch.hin.cs.client.config.exception.ConfigurationStoreException;
import ch.hin.cs.client.config.source.ConfigurationStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesFileStore implements ConfigurationStore<Properties> {

    private static final Logger log = Logger.getLogger(PropertiesFileStore.class);

    private File file;

    public PropertiesFileStore(final File file) {
        this.file = file;
    }

    public PropertiesFileStore(final String fileName) {
        this(new File(fileName));
    }

    public Properties loadProperties() {
        log.debug("Attempting to load properties from location: " + file.getAbsolutePath());

        final Properties properties = new Properties();

        InputStream stream = null;

        try {
            // A missing file raises FileNotFoundException, which is an IOException, so it is
            // reported the same way as a read error.
            stream = openInputStream();
            properties.load(stream);
        } catch (final IOException e) {
            // sneakyThrow never returns; the throw keyword only tells the compiler that this path
            // ends. The checked exception still escapes load, whose signature declares none.
            throw sneakyThrow(new ConfigurationStoreException(
                    "An exception I/O occured while loading the Properties-based configuration data.", e));
        } finally {
            // Runs in every case, also when opening failed and stream is still null.
            IoUtils.closeQuietly(stream);
        }

        return properties;
    }

    /**
     * Protected, so a subclass can supply the bytes from elsewhere while keeping the parsing and
     * error wrapping.
     */
    protected InputStream openInputStream() throws FileNotFoundException {
        return new BufferedInputStream(new FileInputStream(file));
    }

    public void storeProperties(final Properties properties) throws ConfigurationStoreException {
        if (properties == null) {
            throw new ConfigurationStoreException("The passed configuration data must not be 'null'.");
        }

        BufferedOutputStream stream = null;
        try {
            // Opening the file for writing replaces its previous content, so after a successful
            // store it holds only the passed properties.
            stream = new BufferedOutputStream(new FileOutputStream(file));
            properties.store(stream, "Properties-based configuration.");
        } catch (final IOException e) {
            throw new ConfigurationStoreException("An exception I/O occured while storing the Properties-based configuration data.", e);
        } finally {
            IoUtils.closeQuietly(stream);
        }
    }

    @Override
    public void save(final Properties value) throws ConfigurationStoreException {
        storeProperties(value);
    }

    @Override
    public Properties load() {
        return loadProperties();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // The cast to the inferred type parameter is unchecked and erased at runtime, so the
        // original checked exception is thrown unchanged.
        throw (T) thrown;
    }

}
