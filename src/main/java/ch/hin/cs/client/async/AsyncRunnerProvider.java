/*
 * Lazily creates and then reuses two runners: one on a cached thread pool that runs calls
 * concurrently, and one on a single thread that runs them in submission order.
 */
package ch.hin.cs.client.async;

import java.util.concurrent.Executors;

public class AsyncRunnerProvider {

    private AsyncRunner cachedRunner;
    private AsyncRunner singleRunner;

    public AsyncRunner getCachedRunner() {
        if (cachedRunner == null) {
            cachedRunner = new AsyncServiceExecutor(Executors.newCachedThreadPool());
        }
        return cachedRunner;
    }

    public AsyncRunner getSingleRunner() {
        if (singleRunner == null) {
            singleRunner = new AsyncServiceExecutor(Executors.newFixedThreadPool(1));
        }
        return singleRunner;
    }
}
