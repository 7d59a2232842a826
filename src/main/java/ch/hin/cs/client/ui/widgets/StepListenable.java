/*
 * Implemented by objects that accept a step listener passed down to them.
 */
package ch.hin.cs.client.ui.widgets;

public interface StepListenable {

  void setStepListener(StepListener stepListener);

}
