package ch.hin.cs.client.ui.controller;

/**
 * Callback interface for handling the login event.
 */
public interface LoginCallbackListener {

    /**
     * Called when the user submits the login.
     * 
     * @param event Event from the UI
     */
    void onLoginEvent(LoginEvent event);

    /**
     * Called when the action is cancelled.
     */
    void onCancel();
}
