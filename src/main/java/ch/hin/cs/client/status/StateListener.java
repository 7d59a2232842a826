/*
 * Callback receiving the derived ConnectionState each time ConnectionStateTracker notifies it.
 */
package ch.hin.cs.client.status;

public interface StateListener {

    void onStateChanged(ConnectionState state);

}
