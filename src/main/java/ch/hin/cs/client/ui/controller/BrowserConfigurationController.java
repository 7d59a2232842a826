/*
 * Shows and stores which browsers get the client's proxy by mapping each supported browser to a
 * boolean configuration key and a checkbox in the view. The constructor attaches the view,
 * registers this controller for the view's actions, installs the help actions and refreshes the
 * controls. The overridden hooks then move values between configuration and view:
 * showConfiguration fills the checkboxes, readControls writes the selections back, applyDefaults
 * removes the keys and startComponent shows a success message. Only browsers in the supported set
 * are ever written or removed.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.application.platform.Browser;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.AccountSupport;
import ch.hin.cs.client.ui.views.BrowserConfigurationView;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.io.File;
import java.util.Set;

import org.apache.log4j.Logger;

public class BrowserConfigurationController extends
        ConfigurationController<BrowserConfigurationView> {

    private static final Logger LOG = Logger.getLogger(BrowserConfigurationController.class);

    private Configuration settings;
    private Notifier notifier;
    private DesktopOpener desktop;
    /**
     * Consulted by every read, write, removal and enable decision; the constructor guarantees it
     * is never null.
     */
    private Set<Browser> supportedPlatforms;

    public BrowserConfigurationController(BaseWindow window,
            WizardHost host,
            ManagedConfiguration clientSettings,
            Notifier notifier,
            Component component,
            AsyncRunner asyncRunner,
            DesktopOpener desktop,
            Set<Browser> supportedPlatforms) {
        this(window,
                host,
                clientSettings,
                notifier,
                component,
                asyncRunner,
                desktop,
                supportedPlatforms,
                new BrowserConfigurationView());
    }

    /**
     * Package-private so a prepared view can be injected; the public constructor passes a new
     * view. The null checks run only after the superclass constructor, and the notifier is not
     * checked here.
     */
    BrowserConfigurationController(BaseWindow window,
            WizardHost host,
            ManagedConfiguration clientSettings,
            Notifier notifier,
            Component component,
            AsyncRunner asyncRunner,
            DesktopOpener desktop,
            Set<Browser> supportedPlatforms,
            BrowserConfigurationView browserView) {
        super(window, host, clientSettings, notifier, component, asyncRunner);
        if (browserView == null) {
            throw new IllegalArgumentException("The BrowserConfigurationView must not be 'null'!");
        }
        if (desktop == null) {
            throw new IllegalArgumentException("The Desktop must not be 'null'!");
        }
        if (supportedPlatforms == null) {
            throw new IllegalArgumentException("The Platform must not be 'null'!");
        }
        this.settings = clientSettings;
        this.notifier = notifier;
        this.desktop = desktop;
        this.supportedPlatforms = supportedPlatforms;
        // This sets the page to the given view. It must come before the
        // listener registration, storeConfigurations and refreshControls, which all use it.
        this.page = browserView;
        this.page.getActionController().addListener(this);
        storeConfigurations();
        refreshControls();
    }

    @Override
    protected void startComponent() {
        notifier.showInfo(getPage().getComponent(), Messages.getMessage("BrowserConfigurationController.SaveBrowserSettings.Title"), Messages.getMessage("BrowserConfigurationController.SaveBrowserSettings.Successful"));
    }

    @Override
    protected void applyDefaults(Configuration clientSettings) {
        // Keys of unsupported browsers are left untouched, so their stored values survive a reset
        // to defaults.
        if (isSupported(Browser.INTERNET_EXPLORER)) {
            clientSettings.remove("proxy.internetexplorer.active");
        }
        if (isSupported(Browser.SAFARI)) {
            clientSettings.remove("proxy.safari.active");
        }
    }

    @Override
    protected void readControls(ManagedConfiguration clientSettings) {
        // The checkbox state is written only for supported browsers; the value of an unsupported
        // browser's checkbox is ignored.
        if (isSupported(Browser.INTERNET_EXPLORER)) {
            clientSettings.setBoolean("proxy.internetexplorer.active", page.isIeSelected());
        }
        if (isSupported(Browser.SAFARI)) {
            clientSettings.setBoolean("proxy.safari.active", page.isSafariSelected());
        }
    }

    @Override
    protected void showConfiguration(Configuration clientSettings) {
        // A checkbox is enabled only when its browser is supported and the key passes isValidKey;
        // for example, with a set holding only SAFARI, the IE checkbox is disabled.
        page.setIeEnabled(isEnabledFor(Browser.INTERNET_EXPLORER, "proxy.internetexplorer.active"));
        page.setSafariEnabled(isEnabledFor(Browser.SAFARI, "proxy.safari.active"));
        // Selection is set from the stored value regardless of support, so a disabled checkbox
        // still shows the saved IE or Safari state.
        page.setIeSelected(clientSettings.getBoolean("proxy.internetexplorer.active"));
        page.setSafariSelected(clientSettings.getBoolean("proxy.safari.active"));
    }

    /**
     * Sets up the actions of the view for the help on further browsers and the e-mail guide.
     */
    private void storeConfigurations() {
        page.setMoreBrowsersAction(new Command() {

            @Override
            public void execute() {
                try {
                    // The help path is looked up per language: a language of de reads the key
                    // proxy.furtherBrowsers.path.de.
                    final String language = Messages.getLanguage();
                    desktop.open(new File(settings.getString("proxy.furtherBrowsers.path." + language)));
                } catch (DesktopException ex) {
                    LOG.error("Could not open the help for configuring further browsers.", ex);
                    notifier.showError(BrowserConfigurationController.this.getPage().getComponent(), Messages.getMessage("BrowserConfigurationController.Error.CouldNotOpenHelpForBrowserConfiguration"), ex);
                }
            }
        });

        // The e-mail guide action comes from AccountSupport and does not use this controller's
        // state.
        page.setEmailGuideAction(AccountSupport.emailHelpAction());
    }

    /**
     * Checks if the given browser is supported and the given key is valid.
     * 
     * @param browser
     *            the browser to check.
     * @param activeKey
     *            the configuration key which denotes if the browser proxy is active.
     * @return {@code true} if the browser is supported and the key is valid.
     */
    private boolean isEnabledFor(Browser browser, String activeKey) {
        // Both conditions must hold; an unsupported browser stays disabled even when its key is
        // valid.
        return isSupported(browser) && isValidKey(activeKey);
    }

    /**
     * Checks if the given platform is supported.
     * 
     * @param platform
     *            the platform to check.
     * @return {@code true} if the platform is supported.
     */
    private boolean isSupported(Browser platform) {
        // Membership uses the set's own lookup, so a browser is supported only if the injected set
        // contains it.
        return supportedPlatforms.contains(platform);
    }

}
