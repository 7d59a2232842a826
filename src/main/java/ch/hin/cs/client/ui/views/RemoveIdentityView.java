package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import javax.swing.JLabel;

/**
 * Asks whether an identity is to be removed; "yes" confirms, "no" cancels.
 */
public class RemoveIdentityView extends GridBagPanel
{
	private JLabel instructionsLabel;

	public RemoveIdentityView()
	{
		addTextArea( Messages.getMessage( "RemoveIdentityView.Title" ) );
		nextRow();
		addSpacer();

		// Filled by setInstructions once the identity is known.
		instructionsLabel = addLabel( "" );
		nextRow();
		addSpacer();
		addTextArea3( Messages.getMessage( "RemoveIdentityView.Warning" ) );
		nextRow();
		addMessageArea();

		addComponent( new DualButtonAction( createYesButton(), createNoButton() ) );
	}

	public void setInstructions( final String name )
	{
		instructionsLabel.setText( Messages.formatMessage( "RemoveIdentityView.Instructions", name ) );
	}
}
