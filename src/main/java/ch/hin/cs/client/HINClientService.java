package ch.hin.cs.client;

import ch.hin.cs.client.archive.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Entry point of the HIN client service application,
 * which is essentially a headless mode of the HIN client.
 * The service parameters are composed of the command line parameters
 * and the optional parameters-file.
 * This parameters-file will only be read when the application is
 * started without command line parameters.
 */
public final class HINClientService {

    private static final Logger logger = Logger.getLogger(HINClientService.class);

    private HINClientService() {
        // no instances
    }

    /**
     * Start the application.
     *
     * @param args parameters
     */
    public static void main(String[] args) {
        // A missing os.name property is treated as non-Windows.
        boolean windows = false;
        String osName = System.getProperty("os.name");
        if (osName != null && osName.toLowerCase().contains("windows")) {
            windows = true;
        }
        List<String> parameters = resolveParameters(args);
        String[] startArgs;
        int offset = 0;
        // On Windows both "windowsservice" and "headless" are put in front, e.g. {"x"} becomes
        // {"windowsservice","headless","x"}; elsewhere only "headless" is prefixed. The array
        // sizes must match these prefix counts.
        if (windows) {
            startArgs = new String[parameters.size() + 2];
            startArgs[offset++] = "windowsservice";
        } else {
            startArgs = new String[parameters.size() + 1];
        }
        startArgs[offset++] = "headless";
        for (final String param : parameters) {
            startArgs[offset++] = param;
        }
        HINClient.main(startArgs);
    }

    /**
     * Determines the service parameters.
     * The parameters are composed of the command line parameters
     * and the optional parameters-file.
     * This parameters-file will only be read when the application is
     * started without command line parameters.
     *
     * @param args the command line parameters
     * @return a list of parameters
     */
    private static List<String> resolveParameters(String[] args) {
        final File file = getParametersFile();
        // The file is consulted only when the command line is empty. Any single argument
        // suppresses it completely.
        if (args.length == 0) {
            // A missing or unreadable file is logged as an error and yields an empty list, so the
            // service starts with only its prefix arguments.
            return readParametersFile(file);
        }
        if (file.exists()) {
            logger.info("Not reading the parameters file " + file.getAbsolutePath()
                    + " because parameters have been specified on the command line");
        }
        // The list is a fixed-size view backed by args.
        return Arrays.asList(args);
    }

    /**
     * Returns the parameters file of the service mode.
     *
     * @return the parameters-file
     */
    private static File getParametersFile() {
        String home = System.getProperty("user.home");
        return new File(home, ".hinclient-service-parameters.txt");
    }

    /**
     * Reads the parameters from the parameters-file.
     *
     * @param file the parameters-file
     * @return a list of parameters
     */
    private static List<String> readParametersFile(File file) {
        logger.info("Reading the command line parameters from file " + file.getAbsolutePath());
        return readLinesFrom(file);
    }

    /**
     * Returns the parameters from a given file,
     * one parameter per non-empty, trimmed line.
     *
     * @param file the parameters-file
     * @return a list of parameters
     */
    private static List<String> readLinesFrom(File file) {
        BufferedReader r = null;
        FileInputStream in = null;
        List<String> list = new ArrayList<String>();
        try {
            in = new FileInputStream(file);
            // Lines are decoded as UTF-8 whatever the platform default charset is.
            r = new BufferedReader(new InputStreamReader(new BufferedInputStream(in), "UTF-8"));
            String line;
            while ((line = r.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.length() != 0) {
                    list.add(trimmed);
                }
            }
        } catch (IOException e) {
            logger.error("Could not read the command line parameters from file " + file.getAbsolutePath(), e);
        } finally {
            // Closing the reader also closes the wrapped file stream. The raw stream is closed
            // directly only when the reader was never built.
            if (r != null) {
                IoUtils.closeQuietly(r);
            } else if (in != null) {
                IoUtils.closeQuietly(in);
            }
        }
        // After a read error, the lines read before the failure are still returned.
        return list;
    }
}
