/*
 * Step that watches child steps and routes each result they report to one of five overridable
 * hooks, which do nothing unless a subclass overrides them.
 */
package ch.hin.cs.client.ui.widgets;

public abstract class AbstractWizard<V extends WizardStepView> extends AbstractStep<V> {

  /**
   * Set only through setStepHost and kept apart from the host that AbstractStep uses for showing
   * and refreshing pages.
   */
  private WizardHost stepHost;


  public AbstractWizard(WizardHost container) {
    super(container);
  }

  public AbstractWizard(WizardHost container, V page) {
    super(container, page);
  }


  protected void observeStep(final Step step) {
    step.addListener(new ResultListener() {

      @Override
      public void onResult(WizardResult result) {
        // Results are matched by identity against the WizardResult constants; any other instance,
        // including RESET or a subclass, goes to onOther along with the result.
        if (result == WizardResult.OK) {
          onOk(step);
        } else if (result == WizardResult.OK_SKIP_NEXT) {
          onSkipNext(step);
        } else if (result == WizardResult.CANCEL) {
          onCancel(step);
        } else if (result == WizardResult.BACK) {
          onBack(step);
        } else {
          onOther(step, result);
        }
      }
    });
  }

  protected void onOk(Step step) {

  }

  protected void onSkipNext(Step step) {

  }

  protected void onCancel(Step step) {

  }

  protected void onBack(Step step) {

  }

  protected void onOther(Step step, WizardResult result) {

  }


  /**
   * Returns the container set through setStepHost, not the one given to the constructor. It is
   * null until that is set.
   */
  public WizardHost getContainer() {
    return stepHost;
  }

  public void setStepHost(WizardHost container) {
    this.stepHost = container;
  }

}
