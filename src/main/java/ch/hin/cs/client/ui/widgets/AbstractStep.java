/*
 * Base for a wizard step that owns an optional view and reports results to registered listeners.
 * enter has the host show the view and then activates it, leave deactivates it, and dispose hands
 * the view back to the host; the complete methods all end in fireResult.
 */
package ch.hin.cs.client.ui.widgets;

import java.util.ArrayList;
import java.util.Collection;

public abstract class AbstractStep<V extends WizardStepView> implements StepListenable, Step {


  private WizardHost container;

  protected V page;

  private Collection<ResultListener> listeners = new ArrayList<>();

  public AbstractStep(WizardHost container) {
    this(container, null);
  }

  public AbstractStep(WizardHost container, V page) {
    super();
    this.container = container;
    this.page = page;
  }

  public AbstractStep() {

  }

  public void setContainer(WizardHost container) {
    this.container = container;
  }

  @Override
  public void setStepListener(StepListener stepListener) {
    // Forwards the listener only when the view itself accepts one; otherwise it is dropped.
    if (page instanceof StepListenable) {
      StepListenable subPage = (StepListenable) page;
      subPage.setStepListener(stepListener);
    }
  }

  public V getPage() {
    return page;
  }

  protected void advance() {
    container.refreshPage();
  }

  public void show() {
    // Enters and at once leaves, so the view is activated and deactivated again before this
    // returns.
    enter();
    leave();
  }


  @Override
  public void enter() {
    if (container != null) {
      container.showPage(getPage());
    }

    if (page != null) {
      page.activate();
    }
  }

  @Override
  public void leave() {
    if (page != null) {
      page.deactivate();
    }
  }

  @Override
  public void dispose() {
    container.finishPage(getPage());
  }

  @Override
  public void addListener(ResultListener listener) {
    listeners.add(listener);
  }

  public void fireResult(WizardResult result) {
    for (ResultListener listener : listeners) {
      listener.onResult(result);
    }
    // Clearing after the loop means each registration hears at most one result; SteppedWizard
    // therefore observes a step again each time it starts it.
    listeners.clear();
  }

  public void completeOk() {
    fireResult(WizardResult.OK);
  }

  public void completeCancel() {
    fireResult(WizardResult.CANCEL);
  }

  public void complete(WizardResult result) {
    fireResult(result);
  }

}
