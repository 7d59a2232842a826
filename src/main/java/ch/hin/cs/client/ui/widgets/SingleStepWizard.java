/*
 * Wizard hosted in a window that closes that window on an OK or cancel result.
 */
package ch.hin.cs.client.ui.widgets;

public class SingleStepWizard extends SteppedWizard<WizardStepView> {

  public SingleStepWizard(WizardWindow container) {
    super(container);
    // Also stores the window as step host so getContainer returns it; finish relies on that to
    // cast it back.
    setStepHost(container);
  }

  public void finish() {
    WizardWindow container = (WizardWindow) getContainer();
    container.close();
  }

  @Override
  protected void onCancel(Step step) {
    finish();
  }

  @Override
  protected void onOk(Step step) {
    finish();
  }

  @Override
  public void leave() {
    // the container packs and shows its window
    getContainer().showWindow();
    super.leave();
  }

}
