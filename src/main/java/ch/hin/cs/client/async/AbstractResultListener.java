/*
 * No-op ResultListener base, so subclasses override only the callbacks they need.
 */
package ch.hin.cs.client.async;

public abstract class AbstractResultListener<E, X extends Exception> implements ResultListener<E, X> {

    @Override
    public void onResult(ServiceResult<E, X> result) {
    }

    @Override
    public void onEvent(Event event) {
    }

}
