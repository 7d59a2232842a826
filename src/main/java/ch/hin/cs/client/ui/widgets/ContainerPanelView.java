/*
 * Adapts an AWT container as a wizard host: showing a step adds the step's component and finishing
 * removes it, both ignoring null. Steps must be ComponentWrapper instances, or the cast throws
 * ClassCastException.
 */
package ch.hin.cs.client.ui.widgets;

import java.awt.Container;

public class ContainerPanelView implements WizardHost {

	private Container container;
	
	public ContainerPanelView(Container container) {
		this.container = container;
	}

	@Override
	public void refreshPage() {
		container.repaint();
		container.validate();
	}

	@Override
	public void showWindow() {		
	}

	@Override
	public void finishPage(WizardStepView step) {
		if (step != null) {
			container.remove(((ComponentWrapper<?>) step).getComponent());
		}
	}

	@Override
	public void showPage(WizardStepView step) {
		if (step != null) {
			container.add(((ComponentWrapper<?>) step).getComponent());
		}
	}
}
