/*
 * Supplies login credentials by showing a passphrase dialog and blocking the calling thread until
 * the dialog reports back. getCredentials shows the dialog through LoginPassphraseController2 and
 * waits on this object's monitor. onLoginEvent and onCancel, called back because this class is the
 * LoginCallbackListener, store a Credentials in loginResult and wake the waiting thread. All three
 * methods synchronize on the same object, and loginResult is cleared once it is handed out, so the
 * next request waits again.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.auth.Credentials;
import ch.hin.cs.client.auth.UserCredentialProvider;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;

import org.apache.log4j.Logger;

public class LoginCredentialHandler implements UserCredentialProvider, LoginCallbackListener {

    private static final Logger logger = Logger.getLogger(LoginCredentialHandler.class);

    /**
     * Null while a request is pending; a non-null value is the signal that ends the wait loop in
     * getCredentials.
     */
    private Credentials loginResult;
    private LoginPassphraseController2 dialogHandler;
    private IdentityRegistry identityRegistry;
    /**
     * Starts true; when set to false, getCredentials returns a cancelled, do-not-retry result at
     * once and never opens the dialog.
     */
    private boolean dialogEnabled;

    /**
     * New instance.
     */
    public LoginCredentialHandler(IdentityRegistry identityRegistry, Notifier notifier,
            ConfigurationService configurationService) {
        this.identityRegistry = identityRegistry;
        dialogHandler = new LoginPassphraseController2(identityRegistry, notifier, configurationService);
        dialogEnabled = true;
    }

    @Override
    public synchronized Credentials getCredentials(IncorrectPasswordState state) {

        if (!dialogEnabled) {
            // The dialog is disabled: return a cancelled result without asking
            logger.info("Suppressing credential entry (dialog is disabled, HINT: engineering mode)");
            Credentials cancel = new Credentials();
            cancel.setCancelled(true);
            cancel.setDoNotRetry(true);
            return cancel;
        }

        // Passes this handler as the callback, so the user's answer arrives through onLoginEvent
        // or onCancel.
        dialogHandler.show(this, state);

        // Wait for the event
        while (loginResult == null) {
            try {
                // wait releases the monitor, which lets the synchronized callbacks run on another
                // thread and set loginResult; the while loop also covers spurious wakeups.
                wait();
            } catch (InterruptedException e) {
                logger.warn("Catched an InterruptedException while waiting for the login dialog to finish.");
                // The interrupt flag is restored and onCancel is called directly, which sets a
                // cancelled result so the loop ends instead of waiting again.
                Thread.currentThread().interrupt();
                onCancel();
            }
        }

        // Close the dialog before returning the result
        dialogHandler.close();

        // Create the result
        Credentials result = loginResult;
        // Clearing the field makes the next getCredentials call wait for a new answer instead of
        // returning this one again.
        loginResult = null;
        return result;
    }

    @Override
    public synchronized void onLoginEvent(LoginEvent event) {
        if (event != null) {
            loginResult = new Credentials(event.getLoginName(), event.getPassphrase());
            // The event's remember flag becomes doNotRetry on the credentials.
            loginResult.setDoNotRetry(event.isRemember());

            // Activate the selected identity if it is not the active one
            if (isOtherIdentity(loginResult)) {
                activateIdentity();
            }

        } else {
            // A null event yields empty credentials that are not marked as cancelled.
            loginResult = new Credentials();
        }
        notifyAll();
    }

    private void activateIdentity() {
        try {
            identityRegistry.setActiveIdentity(loginResult.getLogin());
        } catch (IdentityRegistryException e) {
            // A failed activation is only logged; the credentials are still returned to the
            // waiting caller.
            logger.error("Cannot activate identity " + loginResult.getLogin());
        }
    }

    private boolean isOtherIdentity(Credentials credentials) {
        // Returns true when the active login name is null, because a non-null login never equals
        // null.
        return !credentials.getLogin().equals(identityRegistry.getActiveLoginName());
    }

    @Override
    public synchronized void onCancel() {
        loginResult = new Credentials();
        loginResult.setCancelled(true);
        notifyAll();
    }

    public void setDialogEnabled(boolean dialogEnabled) {
        this.dialogEnabled = dialogEnabled;
    }

}
