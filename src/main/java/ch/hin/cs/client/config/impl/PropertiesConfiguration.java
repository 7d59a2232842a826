/*
 * Map-based configuration over a java.util.Properties object backed by a PropertiesFileStore. It
 * starts empty, so values appear only after load. fileName is set only by the String constructor,
 * after delegating, so toString names the file only in that case.
 */
package ch.hin.cs.client.config.impl;

import ch.hin.cs.client.config.AbstractMapConfiguration;

import java.util.Properties;

public class PropertiesConfiguration extends AbstractMapConfiguration<Properties> {

    private String fileName;

    public PropertiesConfiguration(final String fileName) {
        this(new PropertiesFileStore(fileName));
        this.fileName = fileName;
    }

    public PropertiesConfiguration(final PropertiesFileStore store) {
        super(store, new Properties());
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();

        builder.append("Properties-based configuration");
        if (fileName != null) {
            builder.append(" (configuration file: ");
            builder.append(fileName);
            builder.append(")");
        }
        builder.append(": ");
        builder.append(super.toString());

        return builder.toString();
    }

}
