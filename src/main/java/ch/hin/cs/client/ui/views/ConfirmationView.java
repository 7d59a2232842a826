/*
 * Shows a confirmation page for a new identity. It has a title and a question that carry the
 * identity name, three installation steps with checked or unchecked icons, a support documents
 * link, a preselected checkbox, a message area, and a finish and close button pair. At first only
 * the finish button shows; the first call to setMessage hides it and shows the close button
 * instead. Controllers fill the identity text and the link command after construction.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.ImagePanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ConfirmationView extends GridBagPanel
{
	private static final String selectedIconPath = "/images/checkbox_selected.png";
	private static final String deselectedIconPath = "/images/checkbox_deselected.png";

	private JLabel questionLabel;
	private JCheckBox authenticateCheckBox;

	/**
	 * Field initializers run before the constructor body, so this empty title area becomes the
	 * first row; setAuthenticationText fills it in later.
	 */
	private JTextArea titleArea = addTextArea( "" );
	private LinkLabel supportDocumentsHandle;

	private ValidatedButton resultPanel;

	private ValidatedButton progressPanel;

	public ConfirmationView()
	{
		nextRow();

		addSpacer();
		addTextArea3( Messages.getMessage( "ConfirmationView.InstallationsSteps" ) );
		nextRow();

		// The first two steps show the selected icon and the third the deselected one.
		addInstallationStep( Messages.getMessage( "ConfirmationView.InstallationsStep1" ), true );
		nextRow();
		addInstallationStep( Messages.getMessage( "ConfirmationView.InstallationsStep2" ), true );

		nextRow();
		addInstallationStep( Messages.getMessage( "ConfirmationView.InstallationsStep3" ), false );

		nextRow();
		this.supportDocumentsHandle = addLinkLabel( Messages.getMessage( "ConfirmationView.SupportDocuments" ) );

		nextRow();
		addFiller();
		nextRow();
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		setVerticalExpand( false );

		this.questionLabel = addLabel( "" );
		nextRow();

		this.authenticateCheckBox = addCheckBox( Messages.getMessage( "ConfirmationView.Answer.AuthenticateWithNewIdentity" ) );
		// Preselected, so isActivationSelected() returns true unless the user unchecks it.
		authenticateCheckBox.setSelected( true );

		nextRow();
		addSpacer();
		addComponent( createMessageArea() );

		nextRow();
		addSpacer();
		addFiller();
		getConstraints().fill = GridBagConstraints.HORIZONTAL;

		setVerticalExpand( false );

		resultPanel = createCloseButton();
		// Starts hidden; setMessage reveals it in place of the finish button.
		resultPanel.setVisible( false );

		progressPanel = createFinishButton();

		addComponent( new DualButtonAction( progressPanel, resultPanel ) );
	}

	/**
	 * Puts the step icon on the left of a BorderLayout panel and lets the text take the centre,
	 * then adds the panel as one grid cell.
	 */
	private void addInstallationStep( final String text, final boolean checked )
	{
		final JPanel panel = new JPanel( new BorderLayout() );
		SwingHelper.applyForeground( panel );

		panel.add( new ImagePanel( checked ? selectedIconPath : deselectedIconPath ), BorderLayout.WEST );
		panel.add( createTextArea( text ), BorderLayout.CENTER );
		addComponent( panel );
	}

	public boolean isActivationSelected()
	{
		return authenticateCheckBox.isSelected();
	}

	/**
	 * Any call, even with null, swaps the buttons for good: close becomes visible and finish is
	 * hidden. Nothing in this class swaps them back.
	 */
	@Override
	public void setMessage( final String message )
	{
		super.setMessage( message );

		resultPanel.setVisible( true );
		progressPanel.setVisible( false );
	}

	public void setAuthenticationText( final String identity )
	{
		// The identity fills both patterns; a single quote in a pattern prints as it is.
		this.questionLabel.setText( Messages.formatMessage( "ConfirmationView.Question.AuthenticateWithNewIdentity", identity ) );
		this.titleArea.setText( Messages.formatMessage( "ConfirmationView.Title", identity ) );
	}

	public void setSupportDocumentsAction( final Command command )
	{
		supportDocumentsHandle.setAction( command );
	}

}
