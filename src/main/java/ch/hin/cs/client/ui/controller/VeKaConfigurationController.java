package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ShutdownException;
import ch.hin.cs.client.core.service.ShutdownHandler;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.AccountSupport;
import ch.hin.cs.client.ui.views.VeKaConfigurationView;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * Configuration controller for the VeKa configuration view.
 */
public class VeKaConfigurationController extends ConfigurationController<VeKaConfigurationView> {

    /**
     * The notifier is kept here as well for the save dialogs below.
     */
    private Notifier notifier;
    private ShutdownHandler restarter;
    /**
     * Set by readControls and read by startComponent. It stays false until readControls has
     * run.
     */
    private boolean restartRequested;

    /**
     * Creates a VeKaConfigurationController to configure aspects of the HIN CS client to work with VeKa.
     * 
     * @param parentWindow
     *            The parent BaseWindow of the dialog.
     * @param wizardHost
     *            The WizardHost.
     * @param configuration
     *            The configuration to be taken into account.
     * @param notifier
     *            A Notifier.
     * @param platform
     *            The platform component.
     * @param taskRunner
     *            An AsyncRunner.
     * @param restarter
     *            In order to restart the client.
     */
    public VeKaConfigurationController(BaseWindow parentWindow, WizardHost wizardHost,
            ManagedConfiguration configuration, Notifier notifier,
            Component platform, AsyncRunner taskRunner, ShutdownHandler restarter) {
        this(parentWindow, wizardHost, configuration, notifier, platform, taskRunner, restarter,
                new VeKaConfigurationView());
    }

    /**
     * Creates a VeKaConfigurationController to configure aspects of the HIN CS client to work with VeKa.
     * 
     * @param parentWindow
     *            The parent BaseWindow of the dialog.
     * @param wizardHost
     *            The WizardHost.
     * @param configuration
     *            The configuration to be taken into account.
     * @param notifier
     *            A Notifier.
     * @param platform
     *            The platform component.
     * @param taskRunner
     *            An AsyncRunner.
     * @param restarter
     *            In order to restart the client.
     * @param component
     *            The component.
     * @throws IllegalArgumentException
     *             If <code> component</code> is 'null'.
     */
    public VeKaConfigurationController(BaseWindow parentWindow, WizardHost wizardHost,
            ManagedConfiguration configuration, Notifier notifier,
            Component platform, AsyncRunner taskRunner, ShutdownHandler restarter,
            VeKaConfigurationView component) {
        // The superclass is set up before the view is checked, so a null view fails only after
        // that setup.
        super(parentWindow, wizardHost, configuration, notifier, platform, taskRunner);
        if (component == null) {
            throw new IllegalArgumentException("The VeKaConfigurationView must not be 'null'!");
        }

        this.page = component;
        this.page.getActionController().addListener(this);
        this.page.setQuickGuideAction(AccountSupport.emailHelpAction());

        this.notifier = notifier;
        this.restarter = restarter;

        // Runs last, once the view, listener, notifier and restarter are all set.
        refreshControls();
    }

    @Override
    protected void startComponent() {
        if (restartRequested) {
            try {
                // Ask the user whether the client should be restarted now.
                final int result = notifier.showOptions(getModel().getWindow(),
                        Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.Title"),
                        Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.SuccessfulAndRestart"),
                        new String[]{
                                        Messages.getMessage("VeKaConfigurationController.Button.RestartLater"),
                                        Messages.getMessage("VeKaConfigurationController.Button.RestartNow")});
                // The result is the button index: 0 is RestartLater and 1 is RestartNow. Any other
                // value leaves the client running.
                if (1 == result) {
                    restarter.restart(false, new String[0]);
                }
            } catch (ShutdownException e) {
                // On failure the user is told the restart failed.
                notifier.showMessage(Messages.getMessage("VeKaConfigurationController.Error.CouldNotRestartClient"));
            }
        } else {
            notifier.showInfo(getModel().getWindow(),
                    Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.Title"),
                    Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.Successful"));
        }
    }

    @Override
    protected void applyDefaults(Configuration configuration) {

        // Removes exactly the four keys that readControls writes. Keep both lists in sync.
        configuration.remove("veka.active");

        configuration.remove("veka.iccsn.autopaste.active");
        configuration.remove("veka.iccsn.autopaste.addnewline");
        configuration.remove("veka.iccsn.autopaste.aeskulapmode");
    }

    @Override
    protected void readControls(ManagedConfiguration configuration) {
        configuration.setBoolean("veka.active", page.isSupportSelected());

        configuration.setBoolean("veka.iccsn.autopaste.active", page
                .isAutoPasteSelected());
        configuration.setBoolean("veka.iccsn.autopaste.addnewline", page
                .isNewlineSelected());
        configuration.setBoolean("veka.iccsn.autopaste.aeskulapmode", page
                .isAeskulapSelected());

        // A restart is offered only if the view reports a change since showConfiguration reset its
        // flag.
        this.restartRequested = page.hasChanged();
    }

    @Override
    protected void showConfiguration(Configuration configuration) {
        // All four enabled states depend on whether "veka.active" is a valid key, not on their own
        // keys.
        page.setSupportEnabled(isValidKey("veka.active"));
        page.setSupportSelected(configuration.getBoolean("veka.active"));

        page.setAutoPasteEnabled(isValidKey("veka.active"));
        page.setAutoPasteSelected(configuration.getBoolean("veka.iccsn.autopaste.active"));
        page.setNewlineEnabled(isValidKey("veka.active"));
        page.setNewlineSelected(configuration.getBoolean("veka.iccsn.autopaste.addnewline"));
        page.setAeskulapEnabled(isValidKey("veka.active"));
        page.setAeskulapSelected(configuration.getBoolean("veka.iccsn.autopaste.aeskulapmode"));

        // Reset after loading, so the values set above do not count as user changes.
        page.setChanged(false);
    }
}
