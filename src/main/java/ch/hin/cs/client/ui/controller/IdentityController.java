/*
 * Shows one identity in an IdentityView: its name, detail and comment, a status icon and text, the
 * last login, a login or logout action, a hint link that offers renewal, import or a new key-store
 * check, and the enabled state of the change-passphrase, edit, export, remove and renew commands.
 * enter() binds all commands and the details toggle, then calls refreshView(), which rebuilds
 * every displayed value from the StatusProvider and the ConnectionStatePolicy. The owning list
 * controller calls onConnectionChanged and onIdentityChanged to repeat that refresh. Commands look
 * up their wizard through ServiceLocator when clicked and pass the current frame and identity. The
 * key-store check runs on its own thread and posts its view updates to the Swing event thread.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.auth.UserCredentialProvider;
import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.check.KeyStoreValidator;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.views.IdentityView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

import java.text.DateFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class IdentityController extends AbstractStep<IdentityView> {
    private static final Logger logger = Logger.getLogger(IdentityController.class);

    private IdentityRegistry identityRegistry;
    /**
     * Package-visible; onIdentityChanged replaces it with an equal but newer instance, so
     * refreshView reads the latest login time and comment.
     */
    Identity identity;
    private StatusProvider statusProvider;
    private ConnectionStatePolicy statusHandler;
    /**
     * Medium-length date with short time in the default locale; it is used only to format the last
     * login.
     */
    private DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);

    private FrameWindow frame;

    public IdentityController(FrameWindow frame, WizardHost host, IdentityRegistry identityRegistry, Identity identity,
            StatusProvider statusProvider, ConnectionStatePolicy statusHandler) {
        // The public constructor creates a new IdentityView; the package-private one below takes
        // the view as an argument instead.
        this(frame, host, identityRegistry, identity, statusProvider, statusHandler, new IdentityView());
    }

    IdentityController(FrameWindow frame, WizardHost host, IdentityRegistry identityRegistry, Identity identity,
            StatusProvider statusProvider, ConnectionStatePolicy statusHandler, IdentityView identityView) {
        super(host);
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        if (identity == null) {
            throw new IllegalArgumentException("The Identity must not be 'null'!");
        }

        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }

        if (statusHandler == null) {
            throw new IllegalArgumentException("The UIStatusHandler must not be 'null'!");
        }

        if (identityView == null) {
            throw new IllegalArgumentException("The IdentityView must not be 'null'!");
        }

        this.frame = frame;

        this.identityRegistry = identityRegistry;
        this.identity = identity;
        this.statusProvider = statusProvider;
        this.statusHandler = statusHandler;

        this.page = identityView;
    }

    /**
     * Binds the command buttons first, then makes a click on the page flip the details between
     * shown and hidden.
     */
    private void toggleDetails() {
        bindActions();
        this.page.setClickAction(new Command() {
            @Override
            public void execute() {
                page.setDetailsExpanded(!page.isDetailsVisible());
                // Scroll so that the whole component becomes visible again.
                JComponent pageComponent = page.getComponent();
                // After expanding or collapsing, asks the component to scroll so that its bounds
                // come back into view.
                pageComponent.scrollRectToVisible(pageComponent.getBounds());
            }
        });
    }

    /**
     * Every command resolves its service at the moment it is clicked, and passes the frame and
     * identity held at that time.
     */
    private void bindActions() {
        page.bindChangePassphraseAction(new Command() {
            @Override
            public void execute() {
                ServiceLocator.getService(ChangePassphraseWizard.class).start(frame, identity);
            }
        });

        page.bindEditAction(new Command() {
            @Override
            public void execute() {
                ServiceLocator.getService(EditIdentityWizard.class).edit(frame, identity);
            }
        });

        page.bindExportAction(new Command() {
            @Override
            public void execute() {
                ServiceLocator.getService(ExportIdentityAction.class).start(frame, identity);
            }
        });

        page.bindRemoveAction(new Command() {
            @Override
            public void execute() {
                ServiceLocator.getService(RemoveIdentityWizard.class).start(frame, identity);
            }
        });

        page.bindRenewAction(new Command() {
            @Override
            public void execute() {
                // Renewal from this button always passes AFFILIATION_CHANGED as the reason.
                ServiceLocator.getService(RenewWizardController.class).showWizard(frame, identity, RevocationReason.AFFILIATION_CHANGED);
            }
        });
    }

    @Override
    public void enter() {
        super.enter();

        // Binding comes before refreshView(), so refreshView sets the enabled state on commands
        // that are already bound.
        toggleDetails();
        refreshView();
    }

    public Identity getIdentity() {
        return identity;
    }

    void onConnectionChanged(ConnectionState state) {
        refreshView();
    }

    void onIdentityChanged(Identity disconnectedIdentity) {
        // Events for any other identity are ignored; only an equal identity replaces the stored
        // one and triggers a redraw.
        if (this.identity.equals(disconnectedIdentity)) {

            this.identity = disconnectedIdentity;
            refreshView();
        }
    }

    /**
     * AUTHENTICATED and ACTIVE get no icon, as does any status not listed (through default).
     * Inactive user or client and an expired certificate get the error icon. Expiring or almost
     * expired certificates, an unavailable key store and a revoked certificate get the warning
     * icon.
     */
    private Icon selectStatusIcon(IdentityStatus identityStatus) {
        // A null status makes this enum switch throw a NullPointerException.
        switch (identityStatus) {
        case AUTHENTICATED: {
            return null;
        }
        case ACTIVE: {
            return null;
        }
        case USER_INACTIVE: {
            return Theme.errorSmallIcon;
        }
        case HIN_CLIENT_INACTIVE: {
            return Theme.errorSmallIcon;
        }
        case CERT_EXPIRES: {
            return Theme.warningSmallIcon;
        }
        case CERT_ALMOST_EXPIRED: {
            return Theme.warningSmallIcon;
        }
        case CERT_EXPIRED: {
            return Theme.errorSmallIcon;
        }
        case KEYSTORE_UNAVAILABLE: {
            return Theme.warningSmallIcon;
        }
        case CERT_REVOKED: {
            return Theme.warningSmallIcon;
        }

        default: {
            return null;
        }
        }
    }

    /**
     * Delegates unchanged, so the status icon and the icon image set in refreshView are always the
     * same icon.
     */
    private Icon getStatusIcon(IdentityStatus identityStatus) {
        return selectStatusIcon(identityStatus);
    }

    /**
     * ACTIVE, AUTHENTICATED and REGISTERED show no extra text; every other status uses its enum
     * name as the message key.
     */
    private String statusText(IdentityStatus identityStatus) {
        switch (identityStatus) {
        case ACTIVE:
        case AUTHENTICATED:
        case REGISTERED: {
            return null;
        }
        default:
            return Messages.getMessage(identityStatus.toString());
        }
    }

    private void refreshView() {
        this.page.setIdentityName(identity.getLoginName());
        String detail = identity.getType();
        String comment = identity.getComment();
        // If the type is null or empty, the comment moves up into the detail line and the comment
        // line is cleared, so the same text does not appear twice; a type of "" with the comment
        // "Praxis" shows "Praxis" as the detail and an empty comment.
        if (detail == null || detail.length() == 0) {
            this.page.setDetail(identity.getComment());
            this.page.setComment("");
        } else {
            this.page.setDetail(detail);
            this.page.setComment(comment);
        }
        ConnectionState state = statusProvider.getState();
        IdentityStatus identityStatus = statusProvider.getIdentityStatus(identity);
        page.setStatusIcon(selectStatusIcon(identityStatus));
        page.setIconImage(getStatusIcon(identityStatus));
        page.setExtraInfo(statusText(identityStatus));

        // Only the first matching branch runs, so the order decides the result. A running
        // connection offers login, an authenticated one offers logout, a certificate warning
        // offers renewal, a revoked certificate offers import only when the policy allows
        // navigation, and an unavailable key store offers a new check. Each branch also sets or
        // clears the hint.
        if (statusHandler.isRunningConnected(state, identityStatus, statusProvider.isAuthenticated(identity))) {
            showLoginAction();
            clearStatusMessage();
        } else if (statusHandler.isRunningAuthenticated(state, identityStatus, statusProvider.isAuthenticated(identity))) {
            showLogoutAction();
            clearStatusMessage();
        } else if (statusHandler.isCertificateWarning(state, identityStatus)) {
            hideActions();
            showRenewNow();
        } else if (IdentityStatus.CERT_REVOKED.equals(identityStatus) && statusHandler.allowsNavigation(state)) {
            hideActions();
            showImportNow();
        } else if (IdentityStatus.KEYSTORE_UNAVAILABLE.equals(identityStatus)) {
            hideActions();
            showCheckAgain();
        } else {
            hideActions();
            clearStatusMessage();
        }

        // Without a recorded login the localized "none" text is shown instead of a date.
        if (identity.getLastLogin() != null) {
            page.setLastLogin(dateFormat.format(identity.getLastLogin().getTime()));
        } else {
            page.setLastLogin(Messages.getMessage("IdentityController.None"));
        }

        page.setChangePassphraseEnabled(statusHandler.isActiveOrAuthenticated(state, identityStatus));

        page.setEditEnabled(statusHandler.isUnblockedAnyState(state, identityStatus));

        page.setExportEnabled(statusHandler.allowsInteraction(state, identityStatus));

        page.setRemoveEnabled(statusHandler.allowsAnyStateUnblocked(state, identityStatus));

        // Renewal is enabled under the same policy check that shows the "renew now" hint above.
        page.setRenewEnabled(statusHandler.isCertificateWarning(state, identityStatus));

        // The current-identity flag, the status and the authentication flag are queried again here
        // and passed to the view for its overall appearance.
        page.applyState(statusProvider.isCurrentIdentity(identity), statusProvider.getIdentityStatus(identity),
                statusProvider.isAuthenticated(identity));
    }

    /**
     * Runs off the event thread. It first posts a disabled "checking" hint, then runs the
     * key-store check. If the check returns false, it waits until at least one second has passed
     * since the start and posts an enabled "check again" hint; a check taking 300 ms adds a 700 ms
     * sleep. If the check returns true or throws, the hint stays disabled with the checking text.
     */
    private class KeyStoreCheckTask implements Runnable {
        @Override
        public void run() {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    page.setHint(Messages.getMessage("IdentityController.CheckingKeyStore"));
                    page.setHintEnabled(false);
                }
            });
            // Starting at true means that an exception from checkKeyStore leaves disableAction
            // true, so the finally block does not re-enable the hint.
            boolean disableAction = true;
            try {
                long startTime = System.currentTimeMillis();
                disableAction = KeyStoreValidator.checkKeyStore(identityRegistry, identity);

                if (!disableAction) {
                    // Keep the checking hint visible for at least one second.
                    long remainingTime = 1000 - (System.currentTimeMillis() - startTime);
                    if (remainingTime > 0) {
                        try {
                            Thread.sleep(remainingTime);
                        } catch (InterruptedException e) {
                            // An interrupted wait is only logged; the hint is still restored in
                            // the finally block.
                            logger.error(e);
                        }
                    }
                }
            } finally {
                if (!disableAction) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            page.setHint(Messages.getMessage("IdentityController.CheckAgain"));
                            page.setHintEnabled(true);
                        }
                    });
                }
            }
        }

    }

    /**
     * Clears only the hint text; the hint's enabled state and bound action are left as they were.
     */
    private void clearStatusMessage() {
        page.setHint("");
    }

    private void showCheckAgain() {
        page.setHint(Messages.getMessage("IdentityController.CheckAgain"));
        page.setHintEnabled(true);
        // Binding a new hint action replaces the previous one; each click starts a new thread with
        // its own KeyStoreCheckTask.
        page.bindHintAction(new Command() {

            public void execute() {
                new Thread(new KeyStoreCheckTask()).start();
            }
        });
    }

    private void showImportNow() {
        page.setHint(Messages.getMessage("IdentityController.ImportNow"));
        page.setHintEnabled(true);
        page.bindHintAction(new Command() {

            public void execute() {
                ServiceLocator.getService(ImportIdentityWizardController.class).start(frame);
            }
        });
    }

    private void showRenewNow() {
        page.setHint(Messages.getMessage("IdentityController.RenewNow"));
        page.setHintEnabled(true);
        page.bindHintAction(new Command() {

            public void execute() {
                ServiceLocator.getService(RenewWizardController.class).showWizard(frame, identity, RevocationReason.AFFILIATION_CHANGED);
            }
        });
    }

    /**
     * Clears the status text and hides the icon, but leaves the last bound status action in place.
     */
    private void hideActions() {
        page.setStatusText("");
        page.setStatusIconVisible(false);
    }

    private void showLoginAction() {
        page.setStatusText(Messages.getMessage("IdentityController.Login"));
        page.setStatusIconVisible(true);
        page.bindStatusAction(new Command() {
            @Override
            public void execute() {
                // The provider is looked up before activation so that the same instance is
                // switched on and later off again.
                UserCredentialProvider credentialProvider = ServiceLocator.getService(UserCredentialProvider.class);

                // Only when Environment is enabled and the provider is a LoginCredentialHandler is
                // its dialog enabled for the duration of the activation.
                if (Environment.isEnabled() && credentialProvider instanceof LoginCredentialHandler) {
                    ((LoginCredentialHandler) credentialProvider).setDialogEnabled(true);
                }

                ServiceLocator.getService(IdentityActivationController.class).activateIdentity(identity);

                // zurückstellen
                if (Environment.isEnabled() && credentialProvider instanceof LoginCredentialHandler) {
                    // A one-shot scheduler switches the dialog off again one second later.
                    // shutdown() stops new tasks but still lets this delayed task run, and then
                    // frees the thread.
                    ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
                    scheduler.schedule(new Runnable() {
                        public void run() {
                            ((LoginCredentialHandler) credentialProvider).setDialogEnabled(false);
                        }
                    }, 1, TimeUnit.SECONDS);
                    scheduler.shutdown();
                }
            }

        });
    }

    private void showLogoutAction() {
        page.setStatusText(Messages.getMessage("IdentityController.Logout"));
        page.setStatusIconVisible(true);
        page.bindStatusAction(new Command() {
            @Override
            public void execute() {
                // Logout asks IdentityActivationController to invalidate this identity; the view
                // changes later through status events.
                ServiceLocator.getService(IdentityActivationController.class).invalidateIdentity(identity);
            }

        });
    }
}
