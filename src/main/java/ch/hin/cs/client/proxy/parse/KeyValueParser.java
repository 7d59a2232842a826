package ch.hin.cs.client.proxy.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses a set of values grouped by key names, separated by a colon like this:
 * "key: value".
 */
public final class KeyValueParser {

    /**
     * Parses key-value pairs.
     * 
     * @param lines
     *            The collection containing the input lines
     * @return Returns all key-value pairs without the leading and trailing
     *         whitespace. Lines without a colon (":") and lines with empty
     *         keys or values are omitted. Never {@code null}.
     */
    public static Map<String, String> parse(final List<String> lines) {
        final Map<String, String> result = new HashMap<String, String>();
        for (final String line : lines) {
            final int i = line.indexOf(':');
            if (i == -1) {
                continue;
            }
            final String key = line.substring(0, i).trim();
            final String value = line.substring(i + 1).trim();
            if (key.length() != 0 && value.length() != 0) {
                // If a key appears twice, the later line wins.
                result.put(key, value);
            }
        }
        return result;
    }

}
