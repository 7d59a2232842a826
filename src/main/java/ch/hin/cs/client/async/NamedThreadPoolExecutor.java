package ch.hin.cs.client.async;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * An service Executor that creates a Threadpool using a standardized base-name for the threads.
 */
public class NamedThreadPoolExecutor implements Executor {

    private Executor delegate;
    /**
     * Numbers the threads of this instance's pool. With the name "io" they are io-1, io-2, and so
     * on.
     */
    private int threadCount = 0;

    /**
     * Create a new threadpool with the given name.
     *
     * @param name of the threadpool
     */
    public NamedThreadPoolExecutor(String name) {
        this.delegate = createCachedPool(name);
    }

    /**
     * Create a new threadpool with the given name.
     *
     * @param name     the basename of the threads
     * @param poolSize the number of threads in the pool
     */
    public NamedThreadPoolExecutor(String name, int poolSize) {
        this.delegate = createFixedPool(name, poolSize);
    }

    /**
     * Create a new threadpool with the given name.
     *
     * @param name         the basename of the threads
     * @param corePoolSize the number of threads kept in the pool
     * @param maxPoolSize  the maximum number of threads in the pool
     */
    public NamedThreadPoolExecutor(String name, int corePoolSize, int maxPoolSize) {
        this.delegate = createBoundedPool(name, corePoolSize, maxPoolSize);
    }

    /**
     * These factories are called from the constructors, so an override runs before any subclass
     * fields are initialized.
     */
    protected ExecutorService createFixedPool(String name, int poolSize) {
        return Executors.newFixedThreadPool(poolSize, threadFactory(name));
    }

    protected ExecutorService createCachedPool(String name) {
        // Threads are created on demand, and each new one takes the next number.
        return Executors.newCachedThreadPool(threadFactory(name));
    }

    protected ExecutorService createBoundedPool(String name, int corePoolSize, int maxPoolSize) {
        // Tasks beyond the running threads wait in an unbounded queue.
        return new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory(name));
    }

    ThreadFactory threadFactory(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // The pre-increment makes the first thread name-1.
                synchronized (NamedThreadPoolExecutor.this) {
                    return new Thread(runnable, name + "-" + ++threadCount);
                }
            }
        };
    }

    @Override
    public void execute(Runnable runnable) {
        delegate.execute(runnable);
    }

}
