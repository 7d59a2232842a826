/*
 * Runs a fixed sequence of steps one at a time: OK moves on, OK_SKIP_NEXT jumps over one step,
 * BACK goes back, and cancel ends the wizard with CANCEL. Moving past the last step reports OK to
 * this wizard's own listeners, and an InsertStepsResult replaces the steps after the current one.
 */
package ch.hin.cs.client.ui.widgets;

public class MultiStepWizard extends SteppedWizard<WizardStepView> {

  private Step[] steps;

  public static class InsertStepsResult extends WizardResult {

    private Step[] steps;

    public InsertStepsResult(Step[] steps) {
      this.steps = steps.clone();
    }
  }

  private int index = 0;

  public MultiStepWizard(WizardHost container, Step[] steps) {
    super(container);
    this.steps = steps.clone();

    Step firstPage = steps[index];
    setCurrentStep(firstPage);
  }

  @Override
  protected void onOk(Step step) {
    next();
  }

  @Override
  protected void onSkipNext(Step step) {
    skip();
  }

  public void next() {
    index++;

    if (index == steps.length) {
      fireResult(WizardResult.OK);
    } else {
      Step nextPage = steps[index];
      goTo(nextPage);
    }
  }

  public void skip() {
    // With three steps, a skip from index 0 goes to index 2; from index 1 it reaches 3, which
    // equals the length and ends with OK; from index 2 it throws.
    if (index + 1 >= steps.length) {
      throw new IllegalStateException(
          "Cannot skip the next wizard step because this wizard does not have a next step");
    }
    index += 2;

    if (index == steps.length) {
      fireResult(WizardResult.OK);
    } else {
      Step nextPage = steps[index];
      goTo(nextPage);
    }
  }

  @Override
  protected void onBack(Step step) {
    back();
  }

  public void back() {
    if (index == 0) {
      throw new IllegalStateException(
          "This is the first step in the wizard, cannot go back to the previous step");
    }

    index--;
    Step previousPage = steps[index];
    goTo(previousPage);
  }

  private void insertSteps(Step[] steps) {
    // Keeps steps 0 through index and appends the new ones, dropping any that came after the
    // current step; with A, B, C at index 0, inserting X, Y gives A, X, Y and next then shows X.
    Step[] newSteps = new Step[index + 1 + steps.length];

    System.arraycopy(this.steps, 0, newSteps, 0, index + 1);
    System.arraycopy(steps, 0, newSteps, index + 1, steps.length);

    this.steps = newSteps;
    next();

  }

  @Override
  protected void onCancel(Step step) {
    fireResult(WizardResult.CANCEL);
  }

  @Override
  protected void onOther(Step step, WizardResult result) {

    if (result instanceof InsertStepsResult) {
      insertSteps(((InsertStepsResult) result).steps);
    } else {
      super.onOther(step, result);
    }
  }

}
