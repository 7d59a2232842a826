package ch.hin.cs.client.ui.controller;

/**
 * Opens the general configuration of the main window, where the duration of a login session is
 * chosen.
 */
public class SessionDurationController {

    private ClientManagementController clientManagement;

    public SessionDurationController(ClientManagementController clientManagement) {
        if (clientManagement == null) {
            throw new IllegalArgumentException("The ClientManagementController must not be 'null'!");
        }
        this.clientManagement = clientManagement;
    }

    public void show() {
        clientManagement.openGeneralConfig();
    }
}
