package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.views.RegistrationChoiceView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.MultiStepWizard.InsertStepsResult;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.util.function.Supplier;

/**
 * Lets the user choose between registering a new identity and importing one. The chosen steps are
 * built on the click and inserted after this step.
 */
public class RegistrationChoiceController extends AbstractStep<RegistrationChoiceView> {

    public RegistrationChoiceController(WizardHost wizardHost, final Supplier<Step[]> registerSteps,
            final Supplier<Step[]> importSteps) {
        super(wizardHost, new RegistrationChoiceView());
        page.setRegisterAction(() -> fireResult(new InsertStepsResult(registerSteps.get())));
        page.setImportAction(() -> fireResult(new InsertStepsResult(importSteps.get())));
        page.getActionController().addListener(this);
    }

    /**
     * The only button of the page cancels the wizard.
     */
    @Override
    public void completeOk() {
        completeCancel();
    }
}
