/*
 * Wizard that runs one child step at a time. goTo disposes the current step, then starts the new
 * one by passing down any stored step listener, observing its result and entering it, leaves it
 * straight away and asks the host to refresh. Since AbstractStep drops listeners once it fires,
 * every start registers a fresh observer.
 */
package ch.hin.cs.client.ui.widgets;

public abstract class SteppedWizard<V extends WizardStepView> extends AbstractWizard<V> implements
    StepListenable {

  private Step currentStep;
  private StepListener stepListener;

  public SteppedWizard(WizardHost container) {
    super(container);
  }

  public SteppedWizard(WizardHost container, V page) {
    super(container, page);
  }

  public Step getCurrentStep() {
    return currentStep;
  }

  public void setCurrentStep(Step currentStep) {
    this.currentStep = currentStep;
  }

  public void goTo(Step nextPage) {

    Step oldPage = currentStep;
    releaseStep(oldPage);

    setCurrentStep(nextPage);
    startStep(nextPage);

    nextPage.leave();

    advance();

  }

  private void releaseStep(Step page) {
    if (page != null) {
      page.dispose();
    }

  }

  protected void startStep(Step page) {
    if ((page instanceof StepListenable) && (stepListener != null)) {
      StepListenable subPage = (StepListenable) page;
      subPage.setStepListener(stepListener);
    }
    observeStep(page);
    page.enter();
  }

  @Override
  public void setStepListener(StepListener stepListener) {
    this.stepListener = stepListener;
  }

  @Override
  public void enter() {
    Step firstPage = getCurrentStep();
    startStep(firstPage);
    super.enter();
  }

  @Override
  public void leave() {
    super.leave();
    // Expects a current step; the wizard's own view is deactivated before that step leaves.
    getCurrentStep().leave();
  }

  @Override
  public void dispose() {
    releaseStep(getCurrentStep());
    super.dispose();
  }

}
