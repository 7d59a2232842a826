/*
 * Adds a second button to the right of the first; clicking it calls apply, which completes the
 * attached step with completeCancel, while the first button still calls confirm.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.SizeGroup;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class DualButtonAction extends ButtonAction{
	private ValidatedButton secondButton;
	
	public DualButtonAction(ValidatedButton button, ValidatedButton secondButton) {
		this(button, secondButton, true);
	}
	
	/**
	 * The parent adds the first button and, with margin, the spacer in front of it; with
	 * initLayout false neither button is added here.
	 */
	public DualButtonAction(ValidatedButton button, ValidatedButton secondButton, boolean initLayout, boolean margin) {
		super(button, margin, initLayout);
		
		this.secondButton = secondButton;
		
		// Grouping runs before the initLayout check, so subclasses that place the buttons
		// themselves still get the shared group.
		groupButtons(button, secondButton);
		
		if (!initLayout) {
			return;
		}
		
		nextColumn();
		addComponent(secondButton);
	}

	protected DualButtonAction(ValidatedButton button, ValidatedButton secondButton, boolean initLayout) {
		this(button, secondButton, initLayout, true);
	}
	@Override
	protected void initActions() {
		
		super.initActions();
		secondButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		
	}
	
	public ValidatedButton getSecondButton() {
		return secondButton;
	}
	
	// the buttons share one size group so that they get equal sizes
	private void groupButtons(ValidatedButton... buttons) {
		if (buttons == null) {
			return;
		}
		
		final SizeGroup group = new SizeGroup();
		
		for (final ValidatedButton button : buttons) {
			group.add(button);
			button.setSizeGroup(group);				
		}		
	}
}
