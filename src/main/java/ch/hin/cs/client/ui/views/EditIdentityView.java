/*
 * Form for editing an identity. It has a text field for its name, a bold label with the identity
 * data, a move button, a warning label, detail and open-certificate buttons, a message area, and
 * Apply and Cancel buttons. The three buttons start without actions; each action setter wraps a
 * Command in a Swing action that carries a localized label. The detail and open-certificate
 * buttons stay disabled until their setter runs. Controllers fill the text through the setters and
 * read the edited name back with getComment.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class EditIdentityView extends GridBagPanel
{
	private JLabel instructionsLabel;
	private JTextField identityNameField;
	private JLabel identityDataLabel;
	private JLabel warningLabel;
	private JButton moveButton;
	private JButton detailButton;
	private JButton openCertButton;

	public EditIdentityView()
	{
		// title
		addTextArea( Messages.getMessage( "EditIdentityView.Title" ) );
		nextRow();
		addSpacer();

		// instructions
		instructionsLabel = addLabel( "" );
		nextRow();
		addSpacer();

		// name input
		identityNameField = addTextField();
		nextRow();
		addSpacer();
		addSpacer();

		// identity data
		addLabel( Messages.getMessage( "EditIdentityView.identityData.label1" ) );
		nextRow();

		identityDataLabel = addLabel( "" );
		identityDataLabel.setFont( Theme.boldCaptionFont );
		nextRow();
		addLabel( Messages.getMessage( "EditIdentityView.identityData.label2" ) );
		nextRow();

		// Created with no text; setMoveAction supplies the label, because setAction takes the
		// button text from the action's name.
		moveButton = createButton( "" );

		final JPanel movePanel = addComponent( new JPanel( new BorderLayout() ) );
		// A null background makes the panel take its parent's background, so the right-aligned
		// button sits on the form's color.
		movePanel.setBackground( null );
		movePanel.add( moveButton, BorderLayout.EAST );

		// certificate
		nextRow();
		addSpacer();
		addTextArea3( Messages.getMessage( "EditIdentityView.identityName.label1" ) );
		nextRow();

		// Starts red with a default text; setWarning later replaces the text and switches it to
		// black bold.
		warningLabel = addLabel( Messages.getMessage( "EditIdentityView.warning.onlyForAuthenticatedIdentities" ) );
		warningLabel.setForeground( Color.red );
		nextRow();

		addLabel( Messages.getMessage( "EditIdentityView.identityName.label2" ) );
		nextRow();

		JPanel buttonPanel = addComponent( new JPanel( new BorderLayout() ) );
		buttonPanel.setBackground( null );
		detailButton = createButton( Messages.getMessage( "EditIdentityView.detailButton.label" ) );
		// Shows its label but stays unusable until setDetailAction gives it a command.
		detailButton.setEnabled( false );
		buttonPanel.add( detailButton, BorderLayout.EAST );

		nextRow();
		addLabel( Messages.getMessage( "EditIdentityView.openCertLabel" ) );
		nextRow();

		buttonPanel = addComponent( new JPanel( new BorderLayout() ) );
		buttonPanel.setBackground( null );
		openCertButton = createButton( Messages.getMessage( "EditIdentityView.openCertButton.label" ) );
		openCertButton.setEnabled( false );
		buttonPanel.add( openCertButton, BorderLayout.EAST );

		nextRow();
		addMessageArea();

		addComponent( new DualButtonAction( createApplyButton(), createCancelButton() ) );
	}

	/**
	 * Returns the text of the same field that setIdentityName fills, including any edits the user
	 * made.
	 */
	public String getComment()
	{
		return identityNameField.getText();
	}

	public void setIdentityName( final String name )
	{
		identityNameField.setText( name );
	}

	public void setIdentityData( final String identityData )
	{
		identityDataLabel.setText( identityData );
		// The tooltip repeats the value so the full text can still be read if the label cuts it
		// off.
		identityDataLabel.setToolTipText( identityData );
	}

	public void setInstructions( final String name )
	{
		instructionsLabel.setText( Messages.formatMessage( "EditIdentityView.Instructions", name ) );
	}

	public void setMoveAction( final Command command )
	{
		// The action's name becomes the button text, replacing the empty text given at creation.
		moveButton.setAction( new AbstractAction( Messages.getMessage( "EditIdentityView.moveButton.label" ) )
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				command.execute();
			}
		} );
	}

	public void setWarning( final String warning )
	{
		warningLabel.setText( warning );
		warningLabel.setForeground( Theme.blackColor );
		warningLabel.setFont( Theme.boldCaptionFont );
	}

	public void setDetailAction( final Command command )
	{
		detailButton.setAction( new AbstractAction( Messages.getMessage( "EditIdentityView.detailButton.label" ) )
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				command.execute();
			}
		} );
		// Enabled only once a command exists to run.
		detailButton.setEnabled( true );
	}

	public void setOpenCertAction( final Command command )
	{
		openCertButton.setAction( new AbstractAction( Messages.getMessage( "EditIdentityView.openCertButton.label" ) )
		{
			@Override
			public void actionPerformed( final ActionEvent e )
			{
				command.execute();
			}
		} );
		// As with the detail button, it becomes usable only after a command is attached.
		openCertButton.setEnabled( true );
	}
}
