package ch.hin.cs.client.proxy.parse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a list of network services together with their hardware ports and
 * devices.
 */
public final class HardwarePortParser {

    /**
     * Matches a service line such as "(1) Wi-Fi"; group 1 is the text after the closing
     * parenthesis and one whitespace character.
     */
    private static final Pattern SERVICE_PATTERN = Pattern.compile("\\(.*\\)\\s(.*)");

    private static final Pattern HARDWARE_PORT_PATTERN = Pattern.compile("\\(Hardware Port: ([^,]*), Device: ([^,\\)]*)\\)");

    /**
     * Parses a list of network services together with their hardware ports
     * and devices.
     * 
     * @param lines
     *            The separate lines from the command's standard output
     * @return Returns a hash table that maps devices to services.
     */
    public static Map<String, String> parse(final List<String> lines) {
        final Map<String, String> result = new HashMap<String, String>();
        String service = null;
        for (final String line : lines) {
            final Matcher serviceMatcher = SERVICE_PATTERN.matcher(line);
            if (serviceMatcher.matches()) {
                // The service is kept until the next hardware-port line consumes it.
                service = serviceMatcher.group(1);
            }

            final Matcher hardwarePortMatcher = HARDWARE_PORT_PATTERN.matcher(line);
            if (hardwarePortMatcher.matches()) {
                final String device = hardwarePortMatcher.group(2);
                // If no service line came before, the device maps to null; a repeated device
                // overwrites the earlier entry.
                result.put(device, service);
                // Reset so that one service line pairs with at most one hardware-port line.
                service = null;
            }
        }
        return result;
    }

}
