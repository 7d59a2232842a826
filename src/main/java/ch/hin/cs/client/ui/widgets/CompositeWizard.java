/*
 * Wizard whose child steps are all active at once: addStep enters and observes each, and an OK or
 * cancel result from a step disposes it and removes it from the list. dispose disposes every child
 * and then this wizard's own view, while disposeAll disposes and clears the children only.
 */
package ch.hin.cs.client.ui.widgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class CompositeWizard<V extends WizardStepView> extends AbstractWizard<V> {

  private List<Step> steps = new ArrayList<>();

  public CompositeWizard(WizardHost container) {
    super(container);
  }

  @Override
  public void dispose() {

    for (Step page : getSteps()) {
      page.dispose();
    }

    super.dispose();
  }

  public Collection<Step> getSteps() {
    return steps;
  }

  protected void addStep(Step page) {
    steps.add(page);
    page.enter();
    observeStep(page);
  }

  @Override
  protected void onCancel(Step step) {
    removeStep(step);
  }

  @Override
  protected void onOk(Step step) {
    removeStep(step);
  }

  protected void disposeAll() {
    for (Step page : getSteps()) {
      page.dispose();
    }
    steps.clear();
  }

  protected void removeStep(Step page) {
    page.dispose();
    steps.remove(page);
  }

}
