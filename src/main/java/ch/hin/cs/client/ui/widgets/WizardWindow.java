/*
 * Wizard host that is a window and can be closed.
 */
package ch.hin.cs.client.ui.widgets;

public interface WizardWindow extends WizardHost {

  void close();


}
