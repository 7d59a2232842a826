/*
 * Base for navigation steps that bind five browser-opening commands (remote support, home,
 * webmail, contact centre, support) into a navigation view, and enable or disable them from the
 * connection state and from whether an identity is active. The constructor checks the
 * collaborators, stores them, installs the view as the page and binds the commands at once. After
 * enter() the controller is registered with the StatusProvider, so connection and identity-status
 * events call updateActions(); dispose() removes that registration. onModelChanged can replace the
 * frame later, and openUrl reads the frame when an error occurs, so error dialogs belong to the
 * current window.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.status.StatusListener;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.AbstractFrameNavigationView;
import ch.hin.cs.client.ui.widgets.NavigatingStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

public abstract class AbstractFrameNavigationController<V extends AbstractFrameNavigationView> extends NavigatingStep<V>
        implements StatusListener, ModelChangeListener {
    private static final Logger logger = Logger.getLogger(AbstractFrameNavigationController.class);

    /**
     * The frame is not checked for null and can be replaced by onModelChanged; while it is null,
     * error dialogs are shown without an owner window.
     */
    private BaseWindow frame;
    private StatusProvider statusProvider;
    private ConnectionStatePolicy statusHandler;
    private Configuration configuration;
    private DesktopOpener desktop;
    private Notifier notifier;
    private IdentityRegistry identityRegistry;

    public AbstractFrameNavigationController(BaseWindow frame, WizardHost host, StatusProvider statusProvider,
                                             ConnectionStatePolicy statusHandler, Configuration configuration, DesktopOpener desktop, Notifier notifier,
                                             IdentityRegistry identityRegistry, V navigationView) {
        // The host is handed straight to the superclass and is not checked here, unlike the other
        // collaborators.
        super(host);

        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }

        if (statusHandler == null) {
            throw new IllegalArgumentException("The UIStatusHandler must not be 'null'!");
        }

        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }

        if (desktop == null) {
            throw new IllegalArgumentException("The Desktop must not be 'null'!");
        }

        if (notifier == null) {
            throw new IllegalArgumentException("The Notifier must not be 'null'!");
        }

        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        if (navigationView == null) {
            throw new IllegalArgumentException("The AbstractNavigationView must not be 'null'!");
        }

        this.frame = frame;

        this.statusProvider = statusProvider;
        this.statusHandler = statusHandler;
        this.configuration = configuration;
        this.desktop = desktop;
        this.notifier = notifier;
        this.identityRegistry = identityRegistry;

        // page is the inherited view field; it has to be set before initActions(), because every
        // binding there calls a setter on it.
        this.page = navigationView;

        initActions();
    }

    @Override
    public void enter() {
        super.enter();

        // The listener is added only on entering the step, so status events reach updateActions()
        // only between enter() and dispose().
        statusProvider.addListener(this);
    }

    @Override
    public void onStateChanged(final ConnectionState state) {
        updateActions();
    }

    /**
     * Meldet den Controller beim StatusProvider ab.
     */
    @Override
    public void dispose() {
        // The listener is removed before the superclass tears the step down, so status events stop
        // calling into this controller first.
        statusProvider.removeListener(this);
        super.dispose();
    }

    @Override
    public void onIdentityAdded(final Identity identity) {
        // nicht verwendet.
    }

    @Override
    public void onIdentityRemoved(final Identity identity) {
        // nicht verwendet.
    }

    @Override
    public void onIdentityStatusChanged(final Identity identity, final IdentityStatus status) {
        updateActions();
    }

    /**
     * Opens the URL in the system browser. Only a DesktopException is caught: it is logged with
     * the URL, and the localized errorMessage is shown over the current frame's window, or with no
     * owner when the frame is null.
     */
    private void openUrl(String url, String errorMessage) {
        try {
            desktop.browse(url);
        } catch (DesktopException ex) {
            // Globale Fehlernachricht anzeigen.
            logger.error(MessageFormat.format("Could not open the website {0}.", url), ex);
            notifier.showError(frame != null ? frame.getWindow() : null, errorMessage, ex);
        }
    }

    private void initActions() {
        // webbasierter Remote Support
        page.setRemoteSupportAction(new Command() {
            @Override
            public void execute() {
                // Each command reads its URL from the configuration when it is clicked, not when
                // it is bound.
                openUrl(configuration.getString("remotesupport.website.url"),
                        Messages.getMessage("AbstractFrameNavigationController.Error.CouldNotOpenRemoteSupport"));
            }
        });

        page.setHomeAction(new Command() {
            @Override
            public void execute() {
                openUrl(configuration.getString("hinhome.website.url"),
                        Messages.getMessage("AbstractFrameNavigationController.Error.CouldNotOpenHINHome"));
            }
        });

        // Webmail, im Browser.
        page.setWebmailAction(new Command() {
            @Override
            public void execute() {
                openUrl(configuration.getString("webmail.website.url"),
                        Messages.getMessage("AbstractFrameNavigationController.Error.CouldNotOpenWebmail"));
            }
        });

        // Kontakt-Center.
        page.setContactCenterAction(new Command() {
            @Override
            public void execute() {
                openUrl(configuration.getString("contactcenter.website.url"),
                        Messages.getMessage("AbstractFrameNavigationController.Error.CouldNotOpenContactCenter"));
            }
        });

        // Support-Website, im Browser öffnen.
        page.setSupportAction(new Command() {
            @Override
            public void execute() {
                openUrl(configuration.getString("support.website.url"),
                        Messages.getMessage("AbstractFrameNavigationController.Error.CouldNotOpenSupport"));
            }
        });

    }

    /**
     * Sperrt/entsperrt die Buttons
     */
    protected void updateActions() {
        // The buttons fall into two groups: support and remote support need only a connection,
        // while contact centre, webmail and home also need an active identity.
        ConnectionState status = getStatusProvider().getState();
        // Any state other than DISCONNECTED counts as connected. For example, if the state is
        // connected but the registry has no active identity, only support and remote support are
        // enabled; if the state is DISCONNECTED, all five are disabled.
        boolean connected = (ConnectionState.DISCONNECTED != status);
        boolean identityActive = (identityRegistry.getActiveIdentity() != null);

        page.setSupportEnabled(connected);
        page.setContactCenterEnabled(connected && identityActive);
        page.setWebmailEnabled(connected && identityActive);
        page.setRemoteSupportEnabled(connected);
        page.setHomeEnabled(connected && identityActive);
    }

    protected StatusProvider getStatusProvider() {
        return statusProvider;
    }

    protected ConnectionStatePolicy getUIStatusHandler() {
        return statusHandler;
    }

    protected BaseWindow getFrame() {
        return frame;
    }

    protected IdentityRegistry getIdentityRegistry() {
        return identityRegistry;
    }


    @Override
    public void onModelChanged(FrameWindow frame) {
        // A FrameWindow is stored in the BaseWindow field, so later error dialogs from openUrl use
        // this new window as their owner.
        this.frame = frame;
    }

}
