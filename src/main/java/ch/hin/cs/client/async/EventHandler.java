package ch.hin.cs.client.async;

/**
 * Handed to every ServiceCall so that the service can publish events while it runs.
 */
public interface EventHandler<V extends Event> {

    /**
     * Handle a event published by a service implementation.
     *
     * @param event - the event object
     */
    void handle(V event);

}
