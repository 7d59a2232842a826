package ch.hin.cs.client.ui.widgets;

/**
 * View displayed by a wizard step. The host calls activate and deactivate around its display.
 */
public interface WizardStepView {

  /**
   * Called when the view is shown.
   */
  void activate();

  /**
   * Called when the view is left.
   */
  void deactivate();

}
