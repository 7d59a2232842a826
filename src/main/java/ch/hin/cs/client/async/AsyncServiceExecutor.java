/*
 * Runs each ServiceCall as a ServiceCallTask on the injected Executor. The task calls the service
 * with an EventForwarder, so events reach the listener on the worker thread while the call runs.
 * It then wraps either the return value or the thrown exception in a ServiceResult and passes that
 * to onResult.
 */
package ch.hin.cs.client.async;

import java.util.concurrent.Executor;

/**
 * Implementation of the AsyncRunner interface.
 */
class AsyncServiceExecutor implements AsyncRunner {

    private final Executor executor;

    AsyncServiceExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public <E, X extends Exception> void runService(ServiceCall<E, ?, X> serviceCall) {
        // A null listener discards both the events and the result.
        runService(serviceCall, null);
    }

    @Override
    public <E, X extends Exception> void runService(ServiceCall<E, ?, X> serviceCall, ResultListener<E, X> listener) {
        executor.execute(new ServiceCallTask<E, X>(serviceCall, listener));
    }

    /**
     * A Runnable implementation that executes the methodcall, creates an appropriate result object and notifies the
     * ResultListener about the completed method-call.
     */
    private static class ServiceCallTask<E, X extends Exception> implements Runnable {

        private final ServiceCall<E, ?, X> service;
        private final ResultListener<E, X> listener;

        public ServiceCallTask(ServiceCall<E, ?, X> service, ResultListener<E, X> listener) {
            // The task is built inside runService, so a null call fails in the submitting thread,
            // before anything is queued.
            if (service == null) {
                throw new IllegalArgumentException("The service call must not be 'null'");
            }
            this.service = service;
            this.listener = listener;
        }

        @Override
        public void run() {
            ServiceResult<E, X> result;
            try {
                result = new ServiceResult<E, X>(service.call(new EventForwarder<>(listener)));
            } catch (Exception e) {
                result = new ServiceResult<E, X>((X) e);
            }
            if (listener != null) {
                listener.onResult(result);
            }
        }

    }
}
