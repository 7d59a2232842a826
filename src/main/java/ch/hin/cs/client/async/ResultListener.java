package ch.hin.cs.client.async;

/**
 * Listener for asynchronous notifications of completed service calls and selected intermediate events. The methods will
 * be invoked by background threads!
 *
 * @param <E> the result-type of the service-call
 * @param <X> the exception that may be thrown by the service-call
 */
public interface ResultListener<E, X extends Exception> {

    void onResult(ServiceResult<E, X> result);

    /**
     * May be called while the service call is still running, before onResult.
     */
    void onEvent(Event event);

}
