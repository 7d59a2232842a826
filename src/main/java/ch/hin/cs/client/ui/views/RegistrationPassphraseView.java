package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.validation.PassphraseValidator;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;

import javax.swing.JTextField;

/**
 * Form asking for the passphrase of a new identity (entered twice) and an optional comment. The
 * fields only hint at the rule; the controller decides on "next".
 */
public class RegistrationPassphraseView extends GridBagPanel
{
	private CapsLockPasswordField passphrase1;

	private CapsLockPasswordField passphrase2;

	private JTextField commentField;

	public RegistrationPassphraseView( final PassphraseRule rule )
	{
		// title and the rule's requirement
		addTextArea( Messages.getMessage( "RegistrationPassphraseView.Title" ) );
		nextRow();
		addSpacer();
		addTextArea3( rule.describeRequirement() );
		nextRow();

		addSpacer();
		addTextArea3( Messages.getMessage( "RegistrationPassphraseView.Passphrase" ) );
		nextRow();
		passphrase1 = addPasswordField( "registration.passphrase.new" );
		passphrase1.setValidator( new PassphraseValidator( rule ) );
		nextRow();

		addSpacer();
		addTextArea3( Messages.getMessage( "RegistrationPassphraseView.PassphraseRepeat" ) );
		nextRow();
		passphrase2 = addPasswordField( "registration.passphrase.repeat" );
		passphrase2.setHintsEnabled( false );
		nextRow();

		addSpacer();
		addTextArea3( Messages.getMessage( "RegistrationPassphraseView.Comment" ) );
		nextRow();
		commentField = addTextField();
		nextRow();
		addSpacer();
		addMessageArea();

		addComponent( new DualButtonAction( createNextButton(), createCancelButton() ) );
	}

	public char[] getPassphrase1()
	{
		return passphrase1.getPassword();
	}

	public char[] getPassphrase2()
	{
		return passphrase2.getPassword();
	}

	public String getComment()
	{
		return commentField.getText();
	}
}
