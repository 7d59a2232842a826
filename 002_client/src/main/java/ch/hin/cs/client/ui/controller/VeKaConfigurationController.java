package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.core.service.Component2;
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
    private Notifier notifier2;
    private ShutdownHandler restarter;
    /**
     * Set by applySettings and read by saveVeKaSettings. It stays false until applySettings has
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
            Component2 platform, AsyncRunner taskRunner, ShutdownHandler restarter) {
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
            Component2 platform, AsyncRunner taskRunner, ShutdownHandler restarter,
            VeKaConfigurationView component) {
        // The superclass is set up before the view is checked, so a null view fails only after
        // that setup.
        super(parentWindow, wizardHost, configuration, notifier, platform, taskRunner);
        if (component == null) {
            throw new IllegalArgumentException("The VeKaConfigurationView must not be 'null'!");
        }

        this.component = component;
        this.component.getActionController().addListener(this);
        this.component.setQuickGuideAction(AccountSupport.emailHelpAction());

        this.notifier2 = notifier;
        this.restarter = restarter;

        // Runs last, once the view, listener, notifier2 and restarter are all set.
        refreshControls();
    }

    @Override
    protected void saveVeKaSettings() {
        if (restartRequested) {
            try {
                // Ask the user whether the client should be restarted now.
                final int result = notifier2.showOptions(getWindow().getRootPanel(),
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
                notifier2.showMessage(Messages.getMessage("VeKaConfigurationController.Error.CouldNotRestartClient"));
            }
        } else {
            notifier2.showInfo(getWindow().getRootPanel(),
                    Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.Title"),
                    Messages.getMessage("VeKaConfigurationController.SaveVeKaSettings.Successful"));
        }
    }

    @Override
    protected void removeSettings(Configuration configuration) {

        // Removes exactly the four keys that applySettings writes. Keep both lists in sync.
        configuration.remove2("veka.active");

        configuration.remove2("veka.iccsn.autopaste.active");
        configuration.remove2("veka.iccsn.autopaste.addnewline");
        configuration.remove2("veka.iccsn.autopaste.aeskulapmode");
    }

    @Override
    protected void applySettings(ManagedConfiguration configuration) {
        configuration.setBoolean("veka.active", component.isSupportSelected());

        configuration.setBoolean("veka.iccsn.autopaste.active", component
                .isAutoPasteSelected());
        configuration.setBoolean("veka.iccsn.autopaste.addnewline", component
                .isNewlineSelected());
        configuration.setBoolean("veka.iccsn.autopaste.aeskulapmode", component
                .isAeskulapSelected());

        // A restart is offered only if the view reports a change since loadSettings reset its
        // flag.
        this.restartRequested = component.hasChanged();
    }

    @Override
    protected void loadSettings(Configuration configuration) {
        // All four enabled states depend on whether "veka.active" is a valid key, not on their own
        // keys.
        component.setSupportEnabled(isValidKey("veka.active"));
        component.setSupportSelected(configuration.getBoolean("veka.active"));

        component.setAutoPasteEnabled(isValidKey("veka.active"));
        component.setAutoPasteSelected(configuration.getBoolean("veka.iccsn.autopaste.active"));
        component.setNewlineEnabled(isValidKey("veka.active"));
        component.setNewlineSelected(configuration.getBoolean("veka.iccsn.autopaste.addnewline"));
        component.setAeskulapEnabled(isValidKey("veka.active"));
        component.setAeskulapSelected(configuration.getBoolean("veka.iccsn.autopaste.aeskulapmode"));

        // Reset after loading, so the values set above do not count as user changes.
        component.setChanged(false);
    }
}
