package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.NamedThreadPoolExecutor;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.ui.i18n.Messages;

import org.apache.log4j.Logger;

/**
 * Check runner of the desktop client. Each run is handed to the executor, so a caller on the event
 * dispatch thread does not wait for the network checks; a run that fails is logged and shown
 * through the notifier.
 */
public class UpdateCheckScheduler extends CheckRunner {

    private static final Logger logger = Logger.getLogger(UpdateCheckScheduler.class);

    private Notifier notifier;
    private NamedThreadPoolExecutor executor;

    public UpdateCheckScheduler(Notifier notifier, NamedThreadPoolExecutor executor) {
        if (notifier == null) {
            throw new IllegalArgumentException("The Notifier must not be 'null'!");
        }
        if (executor == null) {
            throw new IllegalArgumentException("The Executor must not be 'null'!");
        }
        this.notifier = notifier;
        this.executor = executor;
    }

    @Override
    public void runChecks(final boolean triggeredManually) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateCheckScheduler.super.runChecks(triggeredManually);
                } catch (RuntimeException ex) {
                    logger.error("Could not run the checks.", ex);
                    notifier.showError(Messages.getMessage("UpdateCheckScheduler.Error.CouldNotRunChecks"), ex);
                }
            }
        });
    }
}
