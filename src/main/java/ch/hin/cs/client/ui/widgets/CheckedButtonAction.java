/*
 * Builds a row with the checked button on the left, a spacer that takes the spare width, and the
 * main and second buttons on the right. The main and second buttons act as in DualButtonAction;
 * the checked button completes the step with the WizardResult given to the constructor.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class CheckedButtonAction extends DualButtonAction{
	
	private ValidatedButton checkedButton;
	private WizardResult checkedStrategy;
	
	
	public CheckedButtonAction(ValidatedButton button, ValidatedButton secondButton, ValidatedButton checkedButton, WizardResult checkedStrategy) {
		// initLayout false keeps both parent constructors from adding buttons, so this constructor
		// places all three in its own order.
		super(button, secondButton, false);
		
		this.checkedStrategy = checkedStrategy;
		
		getConstraints().weightx = 0.0;
		getConstraints().anchor = GridBagConstraints.WEST;

		this.checkedButton = addComponent(checkedButton);

		nextColumn();
		getConstraints().anchor = GridBagConstraints.EAST;
		getConstraints().weightx = 1.0;
		addVerticalSpace(1);

		nextColumn();
		getConstraints().weightx = 0.0;
		addComponent(button);

		nextColumn();
		addComponent(secondButton);
	}
	

	
	
	@Override
	protected void initActions() {
		super.initActions();
		checkedButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				run(checkedStrategy);
			}
		});
	}
}
