/*
 * Command-line tool that keeps a properties file giving each user five port numbers, stored under
 * keys of the form user plus a dot plus one of the five suffixes below. In add mode it loads the
 * file, or starts empty if it is missing, refuses a user already present or a file with duplicate
 * ports, gives the new user five ports above the highest one in use, and saves. In recreate mode
 * it reads the users from the file and gives all of them new ports from MIN_PORT upwards in a new
 * map. Ports are tested with PortFinder, and the file is read and written through PropertiesFile.
 * Outcomes are reported only through the log.
 */
package ch.hin.cs.client.application.tools;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ch.hin.cs.client.ui.i18n.Messages;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.log4j.Logger;

public final class TerminalServerPortsTool {

    private static final Logger LOG = Logger.getLogger(TerminalServerPortsTool.class);

    /** Lower boundary for the ports. */
    private static final int MIN_PORT = 5101;
    /** Higher boundary for the ports. */
    private static final int MAX_PORT = 32767;
    /** List of ports that should not be used. */
    private static final Integer[] EMPTY_PORTS = {};
    /** Set of ports that should not be used. */
    private static final Set<Integer> RESERVED_PORTS = new HashSet<Integer>(Arrays.asList(EMPTY_PORTS));

    /**
     * Key suffixes: a stored key looks like "alice.hinclient.httpproxy.port".
     */
    private static final String HTTP_PROXY_PORT_KEY = "hinclient.httpproxy.port";
    private static final String SMTP_PROXY_PORT_KEY = "hinclient.smtpproxy.port";
    private static final String POP3_PROXY_PORT_KEY = "hinclient.pop3proxy.port";
    private static final String CLIENT_API_PORT_KEY = "hinclient.clientapi.port";
    private static final String IMAP_PROXY_PORT_KEY = "hinclient.imapproxy.port";

    /**
     * Only its length is read here, to size the map in recreateFile.
     */
    private static final String[] PROXY_PORT_KEYS = new String[] { HTTP_PROXY_PORT_KEY, SMTP_PROXY_PORT_KEY,
            POP3_PROXY_PORT_KEY, CLIENT_API_PORT_KEY, IMAP_PROXY_PORT_KEY };

    /**
     * HashSet iteration order is unspecified, so extractUser tries the suffixes in no fixed order.
     */
    private static final Set<String> PROXY_PORT_KEY_SET = new HashSet<String>(Arrays.asList(PROXY_PORT_KEYS));

    private TerminalServerPortsTool() {
    }

    /**
     * The only option is the "-recreate" flag. Other tokens end up in getArgs(), and an unknown
     * option throws ParseException, which main turns into the usage text.
     */
    private static CommandLine parseArguments(String[] args) throws ParseException {
        Options options = new Options();
        options.addOption("recreate", false, "Reassign ports in configuration file");

        CommandLineParser parser = new BasicParser();
        CommandLine commandLine = parser.parse(options, args);
        return commandLine;
    }

    private static void printUsage() {
        // The tool name is passed twice, once for each usage line the message fills in.
        String usage = Messages.getMessage(
            "TerminalServerPortsTool.Usage",
            getToolName(),
            getToolName());
        LOG.info(usage);
    }

    public static void main(String[] args) {
        CommandLine commandLine;
        try {
            commandLine = parseArguments(args);
        } catch (ParseException e) {
            printUsage();
            return;
        }

        // With -recreate, exactly one argument, the file name, is expected. The add branch does
        // not check the flag, so "-recreate file user" also adds a user.
        if (commandLine.hasOption("recreate") && commandLine.getArgs().length == 1) {
            recreateFile(commandLine.getArgs()[0]);
        } else if (commandLine.getArgs().length == 2) {
            // user names are handled in lower case
            addUser(commandLine.getArgs()[1].toLowerCase(), commandLine.getArgs()[0]);
        } else {
            printUsage();
        }
    }

    /**
     * Adds one user in this order: load, the duplicate checks, port assignment, then save. The
     * file is only written if every earlier step succeeds.
     */
    private static void addUser(String user, String fileName) {
        Map<String, String> map;
        if (fileExists(fileName)) {
            try {
                map = PropertiesFile.loadProperties(fileName);
            } catch (IOException e) {
                LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorCannotLoadFile"),
                    fileName), e);
                return;
            }
        } else {
            // A missing file is not an error here; the empty map is written as a new file on save.
            map = new HashMap<String, String>();
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.CreatingNewFile"), fileName));
        }

        // Because of short-circuiting, the port uniqueness check runs only when the user is not
        // yet present.
        if (!checkUserNotPresent(map, user, fileName) || !checkPortsUnique(map, fileName)) {
            return;
        }

        if (!assignPorts(map, user)) {
            return;
        }

        try {
            PropertiesFile.saveProperties(map, fileName);
        } catch (IOException e) {
            LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorCannotSaveFile"),
                fileName), e);
            return;
        }
        LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.FileSaved"), user, fileName));
    }

    /**
     * Unlike addUser, a missing file is an error here, reported with the same cannot-load message.
     */
    private static void recreateFile(String fileName) {
        if (!fileExists(fileName)) {
            LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorCannotLoadFile"), fileName));
            return;
        }

        Map<String, String> map;
        try {
            map = PropertiesFile.loadProperties(fileName);
        } catch (IOException e) {
            LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorCannotLoadFile"),
                fileName), e);
            return;
        }

        // The users come out in the iteration order of the loaded map. That order decides which
        // user gets the lowest ports.
        Set<String> users = collectUsers(map);

        // Only port keys go into the new map, so any other entries in the file are dropped on
        // save.
        Map<String, String> newMap = new HashMap<String, String>(users.size() * PROXY_PORT_KEYS.length);

        for (String user : users) {
            // The new map starts empty, so the first user starts at MIN_PORT and each later user
            // starts above the previous user's highest port. If every test binds, users get
            // 5101–5105, then 5106–5110, and so on. The boolean result is not checked, so the file
            // is saved even if a user got no ports.
            assignPorts(newMap, user);
        }

        try {
            PropertiesFile.saveProperties(newMap, fileName);
        } catch (IOException e) {
            LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorCannotSaveFile"),
                fileName), e);
            return;
        }
        LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.FileRecreated"), fileName));
    }

    private static String getToolName() {
        // Holds the fully qualified name. Cutting after the last dot leaves
        // "TerminalServerPortsTool".
        final String simpleName = TerminalServerPortsTool.class.getName();
        final int lastDotIndex = simpleName.lastIndexOf('.');
        if (lastDotIndex != -1) {
            return simpleName.substring(lastDotIndex + 1);
        }
        return simpleName;
    }

    private static boolean fileExists(String fileName) {
        // Returns false for directories as well as for missing paths.
        return new File(fileName).isFile();
    }

    private static boolean checkUserNotPresent(Map<String, String> map, String user, String fileName) {
        final Set<String> users = collectUsers(map);
        // The stored users are lower-cased by collectUsers, and main lower-cases the argument, so
        // the comparison ignores case.
        if (users.contains(user)) {
            LOG.error(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.ErrorUserHasAlreadyBeenAdded"),
                user, fileName));
            return false;
        }

        return true;
    }

    private static Set<String> collectUsers(Map<String, String> map) {
        // A LinkedHashSet folds each user's five keys into one entry and keeps the first-seen
        // order.
        Set<String> users = new LinkedHashSet<String>();
        for (Entry<String, String> entry : map.entrySet()) {
            if (isPortKey(entry.getKey())) {
                String user = extractUser(entry.getKey());
                if (user != null) {
                    users.add(user.toLowerCase());
                }
            }
        }

        return users;
    }

    /**
     * Reports every repeated port rather than stopping at the first one. Values that are not
     * numbers are skipped.
     */
    private static boolean checkPortsUnique(Map<String, String> map, String fileName) {
        boolean result = true;
        Set<Integer> ports = new HashSet<Integer>();
        for (Entry<String, String> entry : map.entrySet()) {
            if (isPortKey(entry.getKey())) {
                int port = parsePort(entry.getValue());
                if (port == -1) {
                    continue;
                }
                if (ports.contains(port)) {
                    LOG.error(MessageFormat.format(
                        Messages.getMessage("TerminalServerPortsTool.ErrorPortNumberIsAssignedMultipleTimes"),
                        Integer.toString(port), fileName));
                    result = false;
                } else {
                    ports.add(port);
                }
            }
        }
        return result;
    }

    /**
     * Assigns ports to a user.
     */
    private static boolean assignPorts(Map<String, String> map, String user) {

        // Returns -1 when the map has no numeric port values, as with a new file.
        final int maxUsedPort = findMaxPort(map);
        int nextFreePort = MIN_PORT;
        if (maxUsedPort != -1) {
            // The start never falls below MIN_PORT. A highest port of 5000 gives 5101, and a
            // highest port of 6000 gives 6001.
            nextFreePort = Math.max(maxUsedPort + 1, MIN_PORT);
        }

        try {
            // Each search starts just past the previous port, so the five ports strictly increase.
            // Ports that fail the bind test are skipped, which can leave gaps. The search range
            // ends just below MAX_PORT.
            int httpPort = PortFinder.findFreePort(nextFreePort, MAX_PORT, RESERVED_PORTS);
            int smtpPort = PortFinder.findFreePort(httpPort + 1, MAX_PORT, RESERVED_PORTS);
            int pop3Port = PortFinder.findFreePort(smtpPort + 1, MAX_PORT, RESERVED_PORTS);
            int clientApi = PortFinder.findFreePort(pop3Port + 1, MAX_PORT, RESERVED_PORTS);
            int imapPort = PortFinder.findFreePort(clientApi + 1, MAX_PORT, RESERVED_PORTS);

            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumbersForUser"), user));
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumber.Http"),
                Integer.toString(httpPort)));
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumber.SMTP"),
                Integer.toString(smtpPort)));
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumber.POP3"),
                Integer.toString(pop3Port)));
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumber.ClientAPI"),
                Integer.toString(clientApi)));
            LOG.info(MessageFormat.format(Messages.getMessage("TerminalServerPortsTool.PortNumber.IMAP"),
                Integer.toString(imapPort)));

            // The map is written only after all five ports are found, so a NoFreePortException
            // leaves the map unchanged.
            map.put(user + "." + HTTP_PROXY_PORT_KEY, Integer.toString(httpPort));
            map.put(user + "." + SMTP_PROXY_PORT_KEY, Integer.toString(smtpPort));
            map.put(user + "." + POP3_PROXY_PORT_KEY, Integer.toString(pop3Port));
            map.put(user + "." + CLIENT_API_PORT_KEY, Integer.toString(clientApi));
            map.put(user + "." + IMAP_PROXY_PORT_KEY, Integer.toString(imapPort));

            return true;
        } catch (NoFreePortException e) {
            LOG.error(Messages.getMessage("TerminalServerPortsTool.ErrorNoPortNumbersLeft"));
            return false;
        }
    }

    /**
     * Takes the largest numeric value among port keys, or -1 if there is none.
     */
    private static int findMaxPort(Map<String, String> map) {
        int maxPort = -1;
        for (Entry<String, String> entry : map.entrySet()) {
            if (isPortKey(entry.getKey())) {
                int port = parsePort(entry.getValue());
                if (port != -1) {
                    maxPort = Math.max(maxPort, port);
                }
            }
        }
        return maxPort;
    }

    /**
     * Matches on the suffix only, so a bare suffix with no user prefix also counts as a port key.
     */
    private static boolean isPortKey(String key) {
        for (String s : PROXY_PORT_KEY_SET) {
            if (key.endsWith(s)) {
                return true;
            }
        }
        return false;
    }

    private static String extractUser(String key) {
        if (!isPortKey(key)) {
            return null;
        }

        String user = null;
        for (String s : PROXY_PORT_KEY_SET) {
            int index = key.indexOf(s);
            if (index != -1) {
                // Subtracting one drops the dot before the suffix:
                // "alice.hinclient.httpproxy.port" has the suffix at index 6, giving "alice". A
                // key that starts with the suffix gives an empty user name.
                user = key.substring(0, index > 0 ? index - 1 : 0);
                break;
            }
        }
        return user;
    }

    /**
     * Returns -1 for text that is not a number, so a stored value of -1 is treated the same as a
     * missing port.
     */
    private static int parsePort(String string) {
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

}
