/*
 * A wizard step that lets the user pick one of the identities and enter its passphrase, then
 * reports the choice to a LoginCallbackListener. On enter it marks itself as displayed and fills
 * the view with the login names of the identities that the ConnectionStatePolicy accepts for the
 * current status, preselecting the active identity where it can. OK turns the selected name and
 * passphrase into a LoginEvent; cancel and dispose both report onCancel. completeOk,
 * completeCancel and showIncorrectPassword throw IllegalStateException unless enter has run first.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.passphrase.PassphrasePolicy;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;
import ch.hin.cs.client.ui.views.LoginPassphraseView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Controller to obtain the passphrase and to select a login.
 */
public class LoginPassphraseController extends AbstractStep<LoginPassphraseView> {

    private IdentityRegistry identityRegistry;
    private LoginCallbackListener loginCallback;
    private ConnectionStatePolicy statusHandler;
    private StatusProvider statusProvider;
    /**
     * Set to true by enter and never set back to false in this class; the guards in completeOk,
     * completeCancel and showIncorrectPassword depend on it.
     */
    private boolean viewDisplayed = false;

    /**
     * Preferred constructor.
     */
    public LoginPassphraseController(final BaseWindow window, WizardHost wizard, IdentityRegistry identityRegistry,
            LoginCallbackListener loginCallback, ConnectionStatePolicy statusHandler, StatusProvider statusProvider,
            final Notifier notifier, PassphrasePolicy passphrasePolicy) {
        // Builds a new LoginPassphraseView from the passphrase policy; the package-private
        // constructor lets a caller supply its own view instead.
        this(window, wizard, identityRegistry, loginCallback, new LoginPassphraseView(passphrasePolicy),
                statusHandler, statusProvider, notifier);
    }

    /**
     * Constructor taking the view to use.
     */
    LoginPassphraseController(final BaseWindow window, WizardHost wizard, IdentityRegistry identityRegistry,
            LoginCallbackListener loginCallback, LoginPassphraseView loginView, ConnectionStatePolicy statusHandler,
            StatusProvider statusProvider, final Notifier notifier) {
        // The superclass gets no view here, so the view is stored in the page field further down,
        // after the argument checks.
        super(wizard);
        // Check arguments
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (loginCallback == null) {
            throw new IllegalArgumentException("The LoginCallbackListener must not be 'null'!");
        }
        if (loginView == null) {
            throw new IllegalArgumentException("The LoginPassphraseView must not be 'null'!");
        }
        if (statusHandler == null) {
            throw new IllegalArgumentException("The StatusHandler must not be 'null'!");
        }
        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }

        this.identityRegistry = identityRegistry;
        this.loginCallback = loginCallback;
        this.page = loginView;
        this.statusHandler = statusHandler;
        this.statusProvider = statusProvider;

        // page is read here, so this line has to come after the assignment of page above.
        page.getActionController().addListener(this);

        // Add the additional action buttons
        loginView.setForgottenAction(new Command() {
            @Override
            public void execute() {
                // Only shows an info message; the step is neither completed nor closed.
                notifier.showInfo(window.getWindow(),
                        Messages.getMessage("LoginPassphraseNavigationController.ForgotPassphrase"),
                        Messages.getMessage("LoginPassphraseNavigationController.RegisterNewIdentity"),
                        Messages.getMessage("LoginPassphraseNavigationController.ForgotPassphrase.Description"));
            }
        });
        loginView.setChangeDurationAction(new Command() {
            @Override
            public void execute() {
                // Submits the current login with remember set to true, without going through
                // completeOk and its displayed check, and then shows the session duration
                // controller looked up through the ServiceLocator.
                submitLogin(true);
                ServiceLocator.getService(SessionDurationController.class).show();
            }
        });
    }

    private void populateIdentities() {

        Set<Identity> identities = identityRegistry.getIdentities();
        List<String> loginNames = new ArrayList<String>();
        for (Identity identity : identities) {
            // An identity is listed only when isRunningConnected accepts the overall state
            // together with that identity's status and authentication flag.
            if (statusHandler.isRunningConnected(statusProvider.getState(),
                    statusProvider.getIdentityStatus(identity), statusProvider.isAuthenticated(identity))) {
                loginNames.add(identity.getLoginName());
            }
        }
        if (loginNames.isEmpty()) {
            // With no accepted identity, enter fails here before the view's names are updated.
            throw new IllegalArgumentException("No identities found!");
        }

        // Get the active identity
        String defaultLoginName = identityRegistry.getActiveLoginName();
        if (defaultLoginName == null) {
            defaultLoginName = loginNames.get(0);
        }
        if (!loginNames.contains(defaultLoginName)) {
            // Falls back to the first listed name when there is no active identity or when it was
            // filtered out; for example, with active login "b" and list ["a", "c"], "a" is
            // preselected. The list order follows the iteration order of the registry's set.
            defaultLoginName = loginNames.get(0);
        }

        // Update the login names
        ((LoginPassphraseView) page).setLoginNames(loginNames, defaultLoginName);

        // Clears any passphrase left over from a previous display.
        page.clearPassphrase();
    }

    @Override
    public void completeCancel() {
        if (!viewDisplayed) {
            throw new IllegalStateException("Cannot handle cancel event, when view is not displayed!");
        }
        // The superclass completes first; the listener is then told about the cancel through
        // closeAndNotify.
        super.completeCancel();

        // Fire the event
        closeAndNotify();
    }

    /**
     * Close the dialog and notify the cancel callback.
     */
    private void closeAndNotify() {
        // Clears the typed passphrase before the listener hears of the cancel.
        page.clearPassphrase();
        loginCallback.onCancel();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposing reports onCancel as well, so the listener gets an answer even when neither
        // button was used.
        closeAndNotify();
    }

    @Override
    public void completeOk() {
        if (!viewDisplayed) {
            throw new IllegalStateException("Cannot handle OK event, when view is not displayed!");
        }
        super.completeOk();

        // Fire the event
        submitLogin(false);
    }

    private void submitLogin(boolean stayLoggedIn) {
        String loginName = page.getLoginName();
        char[] passphrase = page.getPassphrase();
        // The view's passphrase field is cleared right after it is read; LoginEvent stores its own
        // copy of the array.
        page.clearPassphrase();

        // Fire the event
        LoginEvent event = new LoginEvent(loginName, passphrase);
        // The value is false on OK and true from the change-duration action; a
        // LoginCredentialHandler listener turns it into doNotRetry.
        event.setRemember(stayLoggedIn);
        loginCallback.onLoginEvent(event);
    }

    @Override
    public void enter() {
        // Set before populateIdentities runs, so the flag is already true even if populating
        // throws.
        this.viewDisplayed = true;
        populateIdentities();
        super.enter();
    }

    public boolean isDisplayed() {
        return viewDisplayed;
    }

    /**
     * Displays the validation message.
     * 
     * @param state the failure counts of the logins
     */
    public void showIncorrectPassword(IncorrectPasswordState state) {
        if (!viewDisplayed) {
            throw new IllegalStateException("Cannot show an incorrect password message, if the view is not displayed!");
        }

        // The count is looked up for the name currently selected in the view; a count of 2 is
        // passed on to the view, while 0 shows no message.
        int failureCount = state.failureCount(page.getLoginName());
        if (failureCount > 0) {
            page.handleIncorrectPassphrase(failureCount);
        }

        page.activate();
        // Placing the buttons again drops the dialog's default button; deactivate sets it and the focus back.
        page.deactivate();
    }

}
