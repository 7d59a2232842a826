/*
 * Wraps a ResultListener so that its onResult and onEvent run on the Swing event dispatch thread.
 * Calls already on that thread go straight to the delegate. Other calls are wrapped in
 * ResultDispatch or EventDispatch and handed to EventQueue.invokeAndWait, which blocks the calling
 * worker until the delegate returns, so events and the final result reach the delegate one at a
 * time in the order they were sent.
 */
package ch.hin.cs.client.async;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * A decorator for a {@link ch.hin.cs.client.async.ResultListener} that dispatches calls to the methods of the
 * delegate to the EDT.
 *
 * @param <E> the service's result-type
 */
public class EdtResultListener<E, X extends Exception> implements ResultListener<E, X> {
    private ResultListener<E, X> delegate;

    private static final Logger LOGGER = Logger.getLogger(EdtResultListener.class);

    private class ResultDispatch implements Runnable {
        private ServiceResult<E, X> result;

        public ResultDispatch(ServiceResult<E, X> result) {
            this.result = result;
        }

        @Override
        public void run() {
            delegate.onResult(result);
        }
    }

    private class EventDispatch implements Runnable {
        private Event event;

        public EventDispatch(Event event) {
            this.event = event;
        }

        @Override
        public void run() {
            delegate.onEvent(event);
        }
    }

    public EdtResultListener(ResultListener<E, X> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onResult(final ServiceResult<E, X> result) {
        // invokeAndWait cannot be called from the dispatch thread itself, so that case is handled
        // directly.
        if (EventQueue.isDispatchThread()) {
            delegate.onResult(result);
        } else {
            try {
                EventQueue.invokeAndWait(new ResultDispatch(result));
            } catch (InvocationTargetException e) {
                LOGGER.error(e);
            } catch (InterruptedException e) {
                LOGGER.error(e);
                // Restores the interrupt flag that the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void onEvent(final Event event) {
        if (EventQueue.isDispatchThread()) {
            delegate.onEvent(event);
        } else {
            try {
                EventQueue.invokeAndWait(new EventDispatch(event));
            } catch (InvocationTargetException e) {
                LOGGER.error(e);
            } catch (InterruptedException e) {
                LOGGER.error(e);
                Thread.currentThread().interrupt();
            }
        }
    }

}
