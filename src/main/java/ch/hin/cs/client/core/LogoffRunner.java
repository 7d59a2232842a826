/*
 * Hands a logoff URI to a DesktopOpener, logging instead of throwing when the URI is missing or
 * anything fails.
 */
package ch.hin.cs.client.core;

import ch.hin.cs.client.ui.desktop.DesktopOpener;

import java.net.URI;

import org.apache.log4j.Logger;

/**
 * Helper Class to run a logoff uri without any UI.
 */
public class LogoffRunner {

    private final static Logger logger = Logger.getLogger(LogoffRunner.class);

    private LogoffRunner() {
        // no instances
    }

    public static void runLogoff(final String uri, final DesktopOpener desktopOpener) {
        if (uri == null || uri.trim().isEmpty()) {
            logger.warn("Cannot run logoff uri, because it is not set.");
            return;
        }
        try {
            logger.debug("Running logoff command via uri " + uri);
            // URI.create throws for malformed text; the catch below logs that along with the uri.
            desktopOpener.browse(URI.create(uri));
        } catch (final Exception e) {
            logger.warn("Error executing logoff uri: " + uri, e);
        }
    }
}
