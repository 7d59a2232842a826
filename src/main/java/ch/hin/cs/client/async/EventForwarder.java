package ch.hin.cs.client.async;

/**
 * An {@link ch.hin.cs.client.async.EventHandler} implementation that simply forwards calls to a {@link
 * ch.hin.cs.client.async.ResultListener}
 */
public class EventForwarder<V extends Event> implements EventHandler<V> {
    private ResultListener<?, ?> listener;

    public EventForwarder(ResultListener<?, ?> listener) {
        this.listener = listener;
    }

    @Override
    public void handle(V event) {
        // The listener is null when runService was called without one, and events are then
        // dropped.
        if (listener != null) {
            listener.onEvent(event);
        }
    }
}
