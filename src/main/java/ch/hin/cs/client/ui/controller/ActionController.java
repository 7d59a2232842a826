package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.upgrade.UpgradeListController;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.ClientManagementNavigationView;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

/**
 * Controller of the action panel of the identity client frame. It provides the
 * following operations:
 * <dl>
 * <dt>status</dt>
 * <dd>show current status information</dd>
 * <dt>identities</dt>
 * <dd>manage identity certificates</dd>
 * <dt>upgrades</dt>
 * <dd>manage identity upgrades</dd>
 * <dt>network</dt>
 * <dd>modify the network configuration</dd>
 * <dt>veka integration</dt>
 * <dd>modify the veka integration configuration</dd>
 * <dt>browser</dt>
 * <dd>modify the browser configuration</dd>
 * <dt>general</dt>
 * <dd>modify the general configuration</dd>
 * </dl>
 *
 * @see AbstractFrameNavigationController
 * @see ClientManagementNavigationView
 */
public class ActionController extends AbstractFrameNavigationController<ClientManagementNavigationView> {
    /** Enables the list of actions. */
    private volatile boolean enabled = true;

    /**
     * Creates a <code>ActionController</code>.
     *
     * @param frame             the frame to be associated.
     * @param statusProvider    the provider of the connectivity status.
     * @param uiStatusHandler   the handler interpreting the connectivity status.
     * @param configuration     the client configuration.
     * @param desktopOpener     the operation to open the default browser.
     * @param identityRegistry the registry of identity certificates.
     */
    public ActionController(BaseWindow frame, WizardHost wizardHost, StatusProvider statusProvider,
                            ConnectionStatePolicy uiStatusHandler, Configuration configuration,
                            DesktopOpener desktopOpener, Notifier notifier, IdentityRegistry identityRegistry) {
        // The view is built from the same configuration passed to the superclass, so both see the
        // same settings.
        this(frame, wizardHost, statusProvider, uiStatusHandler, configuration, desktopOpener, notifier,
             identityRegistry, new ClientManagementNavigationView(configuration));
    }

    ActionController(BaseWindow frame, WizardHost wizardHost, StatusProvider statusProvider,
                     ConnectionStatePolicy uiStatusHandler, Configuration configuration, DesktopOpener desktopOpener,
                     Notifier notifier, IdentityRegistry identityRegistry, ClientManagementNavigationView view) {
        // The superclass stores the view, so the actions can be registered only after this call.
        super(frame, wizardHost, statusProvider, uiStatusHandler, configuration, desktopOpener, notifier,
              identityRegistry, view);
        // Commands are bound before the first state update so every entry has an action when it
        // becomes enabled.
        registerActions();
        // Sets the initial enabled state from the current connection state instead of leaving the
        // view defaults.
        updateActions();
    }

    /**
     * Registers the commands of the navigation view: status, identities, register, import, upgrades, general,
     * browser, VeKa integration and network settings.
     */
    private void registerActions() {
        page.setStatusAction( new Command() {
            @Override
            public void execute() {
                openStatusInformation();
            }
        } );
        page.setRegisterAction( new Command() {
            @Override
            public void execute() {
                // The wizard is looked up again on each click rather than kept in a field.
                final AddIdentityWizard wizard = ServiceLocator.getService( AddIdentityWizard.class );
                wizard.start( getFrame() );
            }
        } );
        page.setImportAction( new Command() {
            @Override
            public void execute() {
                // Looked up on each click, like the registration wizard.
                final ImportIdentityWizardController wizard = ServiceLocator
                        .getService( ImportIdentityWizardController.class );
                wizard.start( getFrame() );
            }
        } );
        page.setUpgradeAction( new Command() {
            @Override
            public void execute() {
                openUpgrades();
            }
        } );
        page.setGeneralAction( new Command() {
            @Override
            public void execute() {
                openGeneralConfiguration();
            }
        } );
        page.setBrowserAction( new Command() {
            @Override
            public void execute() {
                openBrowserConfiguration();
            }
        } );
        page.setVekaAction( new Command() {
            @Override
            public void execute() {
                openVekaConfiguration();
            }
        } );
        page.setNetworkAction( new Command() {
            @Override
            public void execute() {
                openNetworkConfiguration();
            }
        } );
        page.setIdentityAction( new Command() {
            @Override
            public void execute() {
                openIdentities();
            }
        } );
    }

    /**
     * Navigates over to the status view.
     */
    public void openStatusInformation() {
        navigate( StatusInformationController.class );
    }

    /**
     * Navigates over to the identity view and automatically shows the registration wizard if no identities are present.
     */
    public void openIdentities() {
        // Navigation happens first so the identity list is already shown behind any registration
        // wizard.
        navigate( IdentityListController.class );
        // The wizard opens only for an empty registry; with one or more identities only the list
        // is shown.
        if( getIdentityRegistry().getIdentities().isEmpty() ) {
            ServiceLocator.getService( RegistrationWizardController.class ).startCertificateWizard( getFrame() );
        }
    }

    /**
     * Navigates over to the Upgrade view.
     */
    public void openUpgrades() {
        navigate( UpgradeListController.class );
    }

    /**
     * Navigates over to the Network settings view.
     */
    public void openNetworkConfiguration() {
         navigate(NetworkConfigurationController.class);
    }

    /**
     * Navigates over to the browser settings view.
     */
    public void openBrowserConfiguration() {
        navigate( BrowserConfigurationController.class );
    }

    /**
     * Navigates over to the VeKa integration settings view.
     */
    public void openVekaConfiguration() {
        navigate( VeKaConfigurationController.class );
    }

    /**
     * Navigates over to the general settings view.
     */
    public void openGeneralConfiguration() {
        navigate( GeneralConfigurationController.class );
    }

    @Override
    protected void navigate( final Class<? extends Step> subController ) {
        // The selection is updated after the superclass navigation so the highlighted entry always
        // matches the controller just shown.
        super.navigate( subController );
        page.selectView( subController );
    }

    /**
     * {@inheritDoc}
     * <p/>
     * While enabled, the identity action is always available and the other actions follow the connection state
     * policy; otherwise all actions are disabled.
     */
    @Override
    protected void updateActions() {
        // The superclass update runs first; this method then sets only the five flags below.
        super.updateActions();
        if( enabled ) {
            // The state is read once so all four policy checks judge the same snapshot.
            final ConnectionState connectionState = getStatusProvider().getState();
            // While enabled, the identity entry stays available whatever the connection state.
            page.setIdentityEnabled( true );
            page.setConfigurationEnabled( getUIStatusHandler().isNotBlocked( connectionState ) );
            page.setUpgradeEnabled( getUIStatusHandler().isAlwaysAllowed( connectionState ) );
            page.setRegisterEnabled( getUIStatusHandler().isUnblocked( connectionState ) );
            page.setImportEnabled( getUIStatusHandler().allowsNavigation( connectionState ) );
        } else {
            // When disabled, every flag is cleared, whatever the connection state.
            page.setIdentityEnabled( false );
            page.setConfigurationEnabled( false );
            page.setUpgradeEnabled( false );
            page.setRegisterEnabled( false );
            page.setImportEnabled( false );
        }
    }

    /**
     * Enables the action controller.
     */
    public void enableActions() {
        // The flag is set before updating because updateActions reads it.
        enabled = true;
        updateActions();
    }

    /**
     * Disables the action controller.
     */
    public void disableActions() {
        // The flag is cleared before updating because updateActions reads it.
        enabled = false;
        updateActions();
    }
}
