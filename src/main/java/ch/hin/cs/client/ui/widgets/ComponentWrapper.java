/*
 * Lets any AWT component stand as a wizard step view; activation and deactivation do nothing, so
 * the component is shown as it is.
 */
package ch.hin.cs.client.ui.widgets;

import java.awt.Component;

public class ComponentWrapper<T extends Component> implements WizardStepView {

  private final T component;

  public ComponentWrapper(T component) {
    this.component = component;
  }

  public T getComponent() {
    return component;
  }

  @Override
  public void activate() {
  }

  @Override
  public void deactivate() {
  }

}
