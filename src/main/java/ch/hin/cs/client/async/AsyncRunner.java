package ch.hin.cs.client.async;

/**
 * Runs service calls off the caller's thread. Listeners are called from that worker thread, so UI
 * code has to wrap them, for example in EdtResultListener.
 */
public interface AsyncRunner {

    /**
     * Execute the given call in a separate thread, and do not care about the result.
     *
     * @param serviceCall the service call
     * @param <E>         the result type of the service
     * @param <X>         the exception type possibly thrown by the service
     */
    <E, X extends Exception> void runService(ServiceCall<E, ?, X> serviceCall);

    /**
     * Execute the given call in a separate thread, notifies the listener and forwards result-events to the listener.
     *
     * @param serviceCall the service call
     * @param listener    the listener that will be notified about completion of the service call which also transports
     *                    the result or exception. result- and exception-events will be forwarded to the listener from
     *                    the background thread the service call is being executed.
     * @param <E>         the result type of the service
     * @param <X>         the exception type thrown by the service
     */
    <E, X extends Exception> void runService(ServiceCall<E, ?, X> serviceCall, ResultListener<E, X> listener);

}
