package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * {@link ImportIdentityMessageController} that also restores proactive checking.
 */
public class ChecksEnabledController extends ImportIdentityMessageController {

    /**
     * @param title
     *            Controller's title.
     * @param message
     *            Controller message. Should be a message key.
     * @param parameters
     *            Parameters of the messages, for example used identity names.
     * @param wizardHost
     *            Wizard host that contains this controller.
     */
    public ChecksEnabledController(String title, String message, Object[] parameters, WizardHost wizardHost) {
        super(title, message, parameters, wizardHost);
    }

    @Override
    public void completeOk() {
        // Checks restart only after the parent's completion has run. An exception there skips the
        // restart. The CheckRunner is looked up on every call.
        super.completeOk();
        // Reactivate the proactive checks.
        ServiceLocator.getService(CheckRunner.class).runChecks(true);
    }
}
