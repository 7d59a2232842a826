package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.upgrade.AdminChecker;
import ch.hin.cs.client.ui.upgrade.UpgradeListController;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.NavigatingStep;
import ch.hin.cs.client.identity2.UpgradeService;

import java.util.Set;
import java.util.concurrent.Executor;

/**
 * The wizard for the client management.
 * 
 */
public class ClientManagementController {

    /** The wizard managing all the views */
    private FrameWindow wizard;

    /** Provides access to the settings. */
    private ConfigurationService clientSettings;

    /** The overview page. */
    private ActionController overviewPage;

    /** The status page. */
    private StatusInformationController statusPage;

    /** The identity page. */
    private IdentityListController identityPage;

    /** The upgrade page. */
    private UpgradeListController upgradePage;

    /** The general configuration page. */
    private GeneralConfigurationController generalConfigPage;

    /** The network configuration page. */
    private NetworkConfigurationController networkConfigPage;

    /** The browser configuration page. */
    private BrowserConfigurationController browserConfigPage;

    /** The VeKa configuration page. */
    private VeKaConfigurationController vekaConfigPage;

    /**
     * Creates a new {@link ClientManagementController} passing in the required collaborators.
     * 
     * @param clientSettings
     *            the settings for this client.
     * @param overviewPage
     *            the page for the 'Overview'.
     * @param statusPage
     *            the page for the 'Status Information'.
     * @param identityPage
     *            the page for the 'Login Data'.
     * @param upgradePage
     *            the page for the 'Client Upgrade'.
     * @param generalConfigPage
     *            the page for the 'Configuration -> General'.
     * @param networkConfigPage
     *            the page for the 'Configuration -> Network'.
     * @param browserConfigPage
     *            the page for the 'Configuration -> Browser'.
     * @param vekaConfigPage
     *            the page for the 'Configuration -> VeKa'.
     */
    public ClientManagementController(ConfigurationService clientSettings,
            ActionController overviewPage,
            StatusInformationController statusPage,
            IdentityListController identityPage,
            UpgradeListController upgradePage,
            GeneralConfigurationController generalConfigPage,
            NetworkConfigurationController networkConfigPage,
            BrowserConfigurationController browserConfigPage, VeKaConfigurationController vekaConfigPage) {
        this.clientSettings = clientSettings;
        this.overviewPage = overviewPage;
        this.statusPage = statusPage;
        this.identityPage = identityPage;
        this.upgradePage = upgradePage;
        this.generalConfigPage = generalConfigPage;
        this.networkConfigPage = networkConfigPage;
        this.browserConfigPage = browserConfigPage;
        this.vekaConfigPage = vekaConfigPage;
    }

    /**
     * Creates a {@link ClientManagementController}.
     * 
     * @param supportedPlatforms
     *            the supported platforms.
     * @param clientSettings
     *            the settings for this client.
     * @param identityRegistry
     *            an identity registry.
     * @param notifier
     *            a {@link Notifier} displays error and information messages.
     * @param statusProvider
     *            the status provider.
     * @param connectionStatePolicy
     *            a {@link ConnectionStatePolicy} used to check if the client is online or offline.
     * @param configurationService
     *            a {@link ConfigurationService} providing the client version.
     * @param upgradeService
     *            the {@link UpgradeService} used by the upgrade page.
     * @param shutdownHandler
     *            a {@link ShutdownHandler} to prepare for a shutdown.
     * @param desktop
     *            for opening a help file.
     * @param adminChecker
     *            for checking if the current user is an admin.
     * @param component
     *            used by the configuration pages.
     * @param asyncRunner
     *            to run config change operations.
     * @param checkRunner
     *            to retrieve system checks.
     * @param messageActionFactory
     *            used by the status page.
     * @param executor
     *            used by the status page.
     * @return a new instance of {@link ClientManagementController}.
     */
    public static ClientManagementController create(Set<Browser> supportedPlatforms,
            ManagedConfiguration clientSettings, IdentityRegistry identityRegistry, Notifier notifier,
            StatusProvider statusProvider, ConnectionStatePolicy connectionStatePolicy,
            ConfigurationService configurationService, UpgradeService upgradeService, ShutdownHandler shutdownHandler,
            DesktopOpener desktop, AdminChecker adminChecker, Component component, AsyncRunner asyncRunner,
            CheckRunner checkRunner, MessageActionFactory messageActionFactory, Executor executor) {
        // The configuration pages get null for window and host here, because no frame exists yet.
        // buildWizard later connects every page to the frame.
        return new ClientManagementController(
                configurationService,
                new ActionController(null, null, statusProvider, connectionStatePolicy,
                        clientSettings, desktop, notifier, identityRegistry),
                new StatusInformationController(null, checkRunner, messageActionFactory, executor),
                new IdentityListController(null, null, identityRegistry, statusProvider,
                        connectionStatePolicy),
                new UpgradeListController(null, null, configurationService, desktop,
                        adminChecker, notifier, upgradeService),
                new GeneralConfigurationController(null, null, clientSettings, notifier, component,
                        asyncRunner, shutdownHandler),
                new NetworkConfigurationController(null, null, clientSettings, notifier, component,
                        asyncRunner),
                new BrowserConfigurationController(null, null, clientSettings, notifier, component,
                        asyncRunner, desktop, supportedPlatforms),
                new VeKaConfigurationController(null, null, clientSettings, notifier, component,
                        asyncRunner, shutdownHandler));
    }

    /**
     * Builds the wizard window with all its pages, or reuses the existing one.
     */
    void buildWizard() {
        // An existing frame is reused only while it is showing. When there is no frame, or the
        // current one is closed, a new frame is created and every page is attached to it again.
        if (wizard != null && !wizard.isClosed()) {
            wizard.setResizable(false);
            return;
        } else {
            wizard = createWizard(Messages.formatMessage("ClientManagement.Version", //$NON-NLS-1$
                    clientSettings.getValue()));
        }

        // The overview becomes the task view. The other pages are added in menu order, each
        // attached right after it is added.
        wizard.setTaskView(overviewPage);
        attachPage(overviewPage, wizard);

        wizard.addViewWithTitle(statusPage, Messages.getMessage("ClientManagement.StatusInformation.Title"));
        attachPage(statusPage, wizard);

        wizard.addViewWithTitle(identityPage, Messages.getMessage("ClientManagement.IdentityManagement.Title"));
        attachPage(identityPage, wizard);

        wizard.addViewWithTitle(upgradePage, Messages.getMessage("ClientManagement.ClientUpgrade.Title"));
        attachPage(upgradePage, wizard);

        wizard.addViewWithTitle(generalConfigPage, Messages.getMessage("ClientManagement.Config.General.Title"));
        attachPage(generalConfigPage, wizard);

        wizard.addViewWithTitle(networkConfigPage, Messages.getMessage("ClientManagement.Config.Network.Title"));
        attachPage(networkConfigPage, wizard);

        wizard.addViewWithTitle(browserConfigPage, Messages.getMessage("ClientManagement.Config.Browser.Title"));
        attachPage(browserConfigPage, wizard);

        wizard.addViewWithTitle(vekaConfigPage, Messages.getMessage("ClientManagement.Config.VeKa.Title"));
        attachPage(vekaConfigPage, wizard);

        // Minimum and preferred size are fixed. Resizing is turned off after the refresh.
        wizard.setMinimumSize(640, 420);
        wizard.setPreferredSize(800, 600);
        wizard.refreshPage();
        wizard.setResizable(false); 
    }

    /**
     * Creates the {@link FrameWindow} used for the wizard.
     * 
     * @param title
     *            the title to set on the window.
     * @return the frame to use to configure the wizard.
     */
    protected FrameWindow createWizard(String title) {
        // Protected so a subclass can supply its own frame.
        return new FrameWindow(title);
    }

    /**
     * Connects the given controller with its view.
     * 
     * @param step
     *            the controller to connect with its view.
     * @param container
     *            the container the view resides on.
     */
    private void attachPage(AbstractStep<?> step, FrameWindow container) {
        // Every step gets the frame's host. Only steps that implement ModelChangeListener are also
        // handed the frame.
        step.setContainer(container.getHost());
        if (step instanceof ModelChangeListener) {
            ModelChangeListener listener = (ModelChangeListener) step;
            listener.onModelChanged(container);
        }
    }

    /**
     * The cast here is unconditional, so a NavigatingStep passed in must implement
     * ModelChangeListener or a ClassCastException is thrown.
     */
    private void attachPage(NavigatingStep<?> step, FrameWindow container) {
        step.setNavigator(container.getNavigator());
        ModelChangeListener listener = (ModelChangeListener) step;
        listener.onModelChanged(container);
    }

    /**
     * Closes the wizard window.
     */
    public void close() {
        wizard.close();
    }

    /**
     * Opens the 'Overview'.
     * 
     * @return the wizard window.
     */
    public BaseWindow openOverview() {
        // Every open method builds the wizard first, so the frame exists before any page is used.
        buildWizard();
        overviewPage.openStatusInformation();
        return wizard;
    }

    /**
     * Opens the 'Status Information'.
     * 
     * @return the wizard window.
     */
    public BaseWindow openStatusInformation() {
        buildWizard();
        overviewPage.openStatusInformation();
        return wizard;
    }

    /**
     * Opens the 'Identity Management'.
     * 
     * @return the wizard window.
     */
    public BaseWindow openIdentityManagement() {
        buildWizard();
        overviewPage.openIdentities();
        return wizard;
    }

    /**
     * Opens the 'Client Upgrade'.
     * 
     * @return the wizard window.
     */
    public BaseWindow openClientUpgrade() {
        buildWizard();
        overviewPage.openUpgrades();
        return wizard;
    }

    /**
     * Opens the 'Configuration -> General'.
     * 
     * @return the wizard window.
     */
    public BaseWindow openGeneralConfig() {
        buildWizard();
        overviewPage.openGeneralConfiguration();
        return wizard;
    }

    /**
     * Opens the 'Configuration -> Network'.
     */
    public void openNetworkConfig() {
        buildWizard();
        overviewPage.openNetworkConfiguration();
    }

    /**
     * Returns the {@link FrameWindow} encapsulating all controllers and views.
     * 
     * @return the {@link FrameWindow} encapsulating all controllers and views. Might be {@code null} in case the wizard
     *         is not yet started (see also {@link #buildWizard()}).
     */
    public FrameWindow getWizard() {
        // Returns null until the first open call has built the wizard.
        return wizard;
    }

    /**
     * Returns if the wizard is closed.
     * 
     * @return {@code true} if the wizard is closed.
     */
    public boolean isWizardClosed() {
        return wizard == null || wizard.isClosed();
    }

    /**
     * Returns the status page.
     * 
     * @return the status page.
     */
    public StatusInformationController getStatusPage() {
        return statusPage;
    }

    /**
     * Returns the overview page.
     * 
     * @return the overview page.
     */
    public ActionController getOverviewPage() {
        return overviewPage;
    }
}
