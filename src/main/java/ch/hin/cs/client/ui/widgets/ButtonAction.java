/*
 * Lays out one button in a grid bag row and makes a click on it call confirm, which completes the
 * attached step with completeOk.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ButtonAction extends ActionController {
	
	private ValidatedButton button;
	
	public ButtonAction(ValidatedButton button) {
		this(button, true, true);
	}
	
	public ButtonAction(ValidatedButton button, boolean margin, boolean initLayout) {
		
		this.button = button;

		initLayout();

		// With initLayout false the button is stored as default button and listener target but not
		// added; subclasses such as CheckedButtonAction place it themselves.
		if (!initLayout) {
			return;
		}
		 		
		// The east-anchored vertical space of weight 1 takes the spare width and pushes the button
		// to the right.
		if (margin) {  
		          
			getConstraints().anchor = GridBagConstraints.EAST;
	        	getConstraints().weightx = 1.0;
	           
	        	addVerticalSpace(1);
	        	nextColumn();
		}
		getConstraints().weightx = 0.0;
		
		addComponent(button);
	} 
	protected void initLayout() {		
	}
	@Override
	public ValidatedButton getDefaultButton() {
		return button;
	}
	@Override
	protected void initActions() {
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				confirm();
			}
		});
	}
}
