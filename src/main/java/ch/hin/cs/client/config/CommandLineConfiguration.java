package ch.hin.cs.client.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents the configuration data passed as command line arguments.
 */
public class CommandLineConfiguration extends AbstractMapConfiguration<Map<Object, Object>> {

    /**
     * @param args
     *            the arguments passed to the configuration instance
     */
    public CommandLineConfiguration(final String[] args) {
	super(null, parseArgs(args));
    }

    /**
     * Splits each argument at its first '=', so "a=b=c" maps "a" to "b=c". A bare flag maps to
     * "true". A later duplicate key overwrites an earlier one.
     */
    private static Map<Object, Object> parseArgs(final String[] args) {
	final Map<Object, Object> map = new HashMap<Object, Object>();

	for (final String s : args) {
	    final int i = s.indexOf('=');
	    if (i != -1) {
		map.put(s.substring(0, i), s.substring(i + 1));
	    } else {
		map.put(s, "true");
	    }
	}
	return map;
    }

    @Override
    public String toString() {
        return "Command line configuration: " + super.toString();
    }

}
