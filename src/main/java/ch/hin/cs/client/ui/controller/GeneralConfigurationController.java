package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownException;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.GeneralConfigurationView;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.fields.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Configuration page for the language, the autostart and the session timeout (keys language,
 * autostart.active and session.timeout). The language takes effect at the next start, so a
 * changed language offers a restart.
 */
public class GeneralConfigurationController extends ConfigurationController<GeneralConfigurationView> {

    /** Session timeouts offered, in milliseconds; 0 keeps the session until logout. */
    private static final int[] TIMEOUTS = { 0, 3600000, 7200000, 14400000, 28800000, 43200000 };

    private Notifier notifier;
    private ShutdownHandler restarter;
    /**
     * Set by readControls and read by startComponent, because the refresh after the save resets
     * the view's flag before startComponent runs.
     */
    private boolean restartRequested;

    public GeneralConfigurationController(BaseWindow window, WizardHost host,
            ManagedConfiguration configuration, Notifier notifier,
            Component component, AsyncRunner asyncRunner, ShutdownHandler restarter) {
        this(window, host, configuration, notifier, component, asyncRunner, restarter,
                new GeneralConfigurationView());
    }

    GeneralConfigurationController(BaseWindow window, WizardHost host,
            ManagedConfiguration configuration, Notifier notifier,
            Component component, AsyncRunner asyncRunner, ShutdownHandler restarter,
            GeneralConfigurationView view) {
        super(window, host, configuration, notifier, component, asyncRunner);
        if (view == null) {
            throw new IllegalArgumentException("The GeneralConfigurationView must not be 'null'!");
        }
        if (restarter == null) {
            throw new IllegalArgumentException("The ShutdownHandler must not be 'null'!");
        }
        this.notifier = notifier;
        this.restarter = restarter;
        this.page = view;
        this.page.getActionController().addListener(this);
        this.page.setLanguages(Arrays.asList(
                new Item<Locale, String>(Locale.GERMAN, Messages.getMessage("GeneralConfigurationController.Language.German")),
                new Item<Locale, String>(Locale.FRENCH, Messages.getMessage("GeneralConfigurationController.Language.French"))));
        this.page.setTimeouts(createTimeoutItems());
        refreshControls();
    }

    private static List<Item<Integer, String>> createTimeoutItems() {
        List<Item<Integer, String>> items = new ArrayList<Item<Integer, String>>();
        for (int timeout : TIMEOUTS) {
            items.add(new Item<Integer, String>(timeout, timeout == 0
                    ? Messages.getMessage("GeneralConfigurationController.Timeout.None")
                    : Messages.formatMessage("GeneralConfigurationController.Timeout.Hours", timeout / 3600000)));
        }
        return items;
    }

    @Override
    protected void startComponent() {
        if (restartRequested) {
            try {
                // 0 is RestartLater and 1 is RestartNow, as on the VeKa page.
                final int result = notifier.showOptions(getModel().getWindow(),
                        Messages.getMessage("GeneralConfigurationController.SaveGeneralSettings.Title"),
                        Messages.getMessage("GeneralConfigurationController.SaveGeneralSettings.SuccessfulAndRestart"),
                        new String[] {
                                Messages.getMessage("GeneralConfigurationController.Button.RestartLater"),
                                Messages.getMessage("GeneralConfigurationController.Button.RestartNow") });
                if (1 == result) {
                    restarter.restart(false, new String[0]);
                }
            } catch (ShutdownException e) {
                notifier.showMessage(Messages.getMessage("GeneralConfigurationController.Error.CouldNotRestartClient"));
            }
        } else {
            notifier.showInfo(getPage().getComponent(),
                    Messages.getMessage("GeneralConfigurationController.SaveGeneralSettings.Title"),
                    Messages.getMessage("GeneralConfigurationController.SaveGeneralSettings.Successful"));
        }
    }

    @Override
    protected void readControls(ManagedConfiguration configuration) {
        configuration.setString("language", page.getSelectedLocale().getLanguage());
        configuration.setBoolean("autostart.active", page.isAutostartSelected());
        configuration.setInt("session.timeout", page.getSelectedTimeout());
        this.restartRequested = page.isChanged();
    }

    @Override
    protected void applyDefaults(Configuration configuration) {
        configuration.remove("language");
        configuration.remove("autostart.active");
        configuration.remove("session.timeout");
    }

    @Override
    protected void showConfiguration(Configuration configuration) {
        page.setLanguageEnabled(isValidKey("language"));
        page.setSelectedLanguage(new Locale(configuration.getString("language", Messages.getLanguage())));
        page.setAutostartEnabled(isValidKey("autostart.active"));
        page.setAutostartSelected(configuration.getBoolean("autostart.active"));
        page.setTimeoutEnabled(isValidKey("session.timeout"));
        page.setSelectedTimeout(configuration.getInt("session.timeout", 0));
    }
}
