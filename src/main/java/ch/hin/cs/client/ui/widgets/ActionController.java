package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

/**
 * Connects a step's buttons to that step's completion methods. addListener must be called first,
 * because the other methods use the attached step.
 */
public abstract class ActionController extends GridBagPanel {
	private AbstractStep<?> view; 
	
	public void run(WizardResult result) {
		// The result is passed through to the step unchanged.
		view.complete(result);	}
	
	public void apply() {
		view.completeCancel();
	}
		
	public abstract ValidatedButton getDefaultButton();

	public void confirm() {
		view.completeOk();
	}

	/**
	 * Final so that the step is always set before the subclass registers its listeners in
	 * initActions.
	 */
	public final void addListener(AbstractStep<?> view) {
		this.view = view;
		initActions();
	}
	
	protected abstract void initActions();
}
