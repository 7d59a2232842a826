/*
 * Step that forwards requests to move to another step, named by class, to a navigator; without
 * one, or after dispose clears it, requests are ignored.
 */
package ch.hin.cs.client.ui.widgets;

public abstract class NavigatingStep<V extends WizardStepView> extends AbstractStep<V> {


	private StepNavigator navigator;

	public NavigatingStep(WizardHost container) {
		super(container);
	}

	public NavigatingStep(WizardHost container, V page) {
		super(container, page);
	}

	@Override
	public void dispose() {
		super.dispose();
		navigator = null;
	}

	public void setNavigator(StepNavigator navigator) {
		this.navigator = navigator;
	}

	protected void navigate(Class<? extends Step> step) {
		if (navigator != null) {
			navigator.navigate(step);
		}
	}

}
