package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;
import ch.hin.cs.client.ui.support.SwingHelper;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import org.apache.log4j.Logger;

/**
 * Shows the login dialog for LoginCredentialHandler: one DialogWindow hosting a
 * LoginPassphraseController per request. Both methods may be called from any thread; the work is
 * done on the event dispatch thread.
 */
public class LoginPassphraseController2 {

    private static final Logger logger = Logger.getLogger(LoginPassphraseController2.class);

    /**
     * Static so that others can ask without a reference, e.g. before opening another window.
     */
    private static volatile boolean loginVisible = false;

    private IdentityRegistry identityRegistry;
    private Notifier notifier;
    private ConfigurationService clientVersion;

    private DialogWindow dialog;

    public LoginPassphraseController2(IdentityRegistry identityRegistry, Notifier notifier,
            ConfigurationService clientVersion) {
        this.identityRegistry = identityRegistry;
        this.notifier = notifier;
        this.clientVersion = clientVersion;
    }

    /**
     * Opens a new login dialog. The callback receives the login or the cancel; a wrong passphrase
     * counted in the state is shown on the page.
     */
    public void show(final LoginCallbackListener callback, final IncorrectPasswordState state) {
        loginVisible = true;
        SwingHelper.runOnEdt(() -> {
            closeDialog();
            dialog = new DialogWindow(null, Messages.formatMessage("LoginPassphraseController2.Title", clientVersion.getValue()));
            final LoginPassphraseController loginController = dialog.addController(new LoginPassphraseController(dialog,
                    dialog.getPanel(), identityRegistry, callback, ServiceLocator.getService(ConnectionStatePolicy.class),
                    ServiceLocator.getService(StatusProvider.class), notifier,
                    ServiceLocator.getService(PassphrasePolicy.class)));
            // Closing the window counts as cancel.
            dialog.getWindow().addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    loginController.completeCancel();
                }
            });

            try {
                dialog.show();
            } catch (IllegalArgumentException e) {
                // No identity can log in: nothing to ask for.
                logger.warn("No login dialog shown: " + e.getMessage());
                closeDialog();
                callback.onCancel();
                return;
            }
            if (state != null) {
                loginController.showIncorrectPassword(state);
            }
        });
    }

    /**
     * Closes the dialog of the last show.
     */
    public void close() {
        loginVisible = false;
        SwingHelper.runOnEdt(this::closeDialog);
    }

    private void closeDialog() {
        if (dialog != null) {
            dialog.close();
            dialog = null;
        }
    }

    public static boolean isLoginVisible() {
        return loginVisible;
    }
}
