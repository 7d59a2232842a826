package ch.hin.cs.client.async;

/**
 * A ServiceCall is a wrapper to the method call of a service method. It allows for a clean separation of the parameter
 * and result handling from the actual invocation and execution of a service call.
 * <p/>
 * @param <E> the return-type of the method
 * @param <V> the type of the events the method publishes
 * @param <X> the exception that may be thrown by the method
 */
public interface ServiceCall<E, V extends Event, X extends Exception> {

    /**
     * The method wrapper, i.e. this method "simply" has to call the service method, e.g.:
     * <pre>
     * public Integer call(EventHandler events) {
     *    ... all parameter handling goes here ...
     *
     *    // do the actual call
     *    return service.doBigFatCalculation(parameter1, parameter2, parameter3);
     * }
     * </pre>
     *
     * @param events a {@link ch.hin.cs.client.async.EventHandler} that should be used to notify a {@link
     *               ResultListener} about events
     * @return the result of the service method
     * @throws X if the service method fails
     */
    E call(EventHandler<V> events) throws X;

}
