/*
 * Collects Runnable handlers and runs them in the order they were added, from one JVM shutdown
 * hook thread that is registered when the object is built. The handler list is the shared state:
 * registration and the hook's loop both lock on it, so a handler added while shutdown is running
 * waits until the loop has finished.
 */
package ch.hin.cs.client.application.platform;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * The ShutdownHooks handle the handlers to execute on application shutdown.
 */
public class ShutdownHooks {
    private static final Logger log = Logger.getLogger(ShutdownHooks.class);

    private Collection<Runnable> handlers = new ArrayList<Runnable>();

    public ShutdownHooks() {
        // Each instance registers its own hook, and the JVM starts shutdown hooks in no fixed
        // order, so two instances would run their lists independently.
        Runtime.getRuntime().addShutdownHook(new Thread("Shutdown Hook") {
            @Override
            public void run() {
                log.info("Shutting down");
                synchronized (handlers) {
                    for (Runnable shutdownHandler : handlers) {
                        if (log.isDebugEnabled()) {
                            log.debug("Executing shutdown handler " + shutdownHandler);
                        }
                        // Handlers run one after another on the hook thread; an exception thrown
                        // by one leaves the loop, and the handlers after it do not run.
                        shutdownHandler.run();
                    }
                }
                log.info("Shutdown complete");
            }
        });
    }

    /**
     * Adds an handler to execute on shutdown.
     */
    public void addShutdownHandler(Runnable handler) {
        synchronized (handlers) {
            handlers.add(handler);
        }
    }
}
