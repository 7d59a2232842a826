/*
 * Listens for authentication status changes and on each one opens the configured logoff URI
 * through LogoffRunner.
 */
package ch.hin.cs.client.core;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.auth.Authenticator.AuthenticationListener;
import ch.hin.cs.client.auth.Authenticator.AuthenticationTrigger;
import ch.hin.cs.client.ui.desktop.DesktopOpener;

import org.apache.log4j.Logger;

public class LogoffListener implements AuthenticationListener {

    private final static Logger logger = Logger.getLogger(LogoffListener.class);

    private final String logoffUri;
    private final DesktopOpener desktop;

    public LogoffListener(final String logoffUri, final DesktopOpener desktop) {
        this.logoffUri = logoffUri;
        this.desktop = desktop;
    }

    /**
     * Reads the URI from the "client2.logoff.uri" setting; an unset value is passed on and only
     * logged as a warning by LogoffRunner.
     */
    public LogoffListener(final Configuration cfg, final DesktopOpener desktop) {
        this(cfg.getString("client2.logoff.uri"), desktop);
    }

    /**
     * Runs the logoff on every change, whether the status became authenticated or not and whatever
     * the trigger.
     */
    @Override
    public void authenticationStatusChanged(final boolean authenticated,
            final AuthenticationTrigger trigger) {
        LogoffRunner.runLogoff(this.logoffUri, this.desktop);
    }
}
