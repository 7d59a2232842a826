/*
 * Builds a passphrase change form: old, new and repeated passphrase fields stacked in a grid, a
 * message area, and OK and Cancel buttons. The new field is checked by a validator built from the
 * given rule. The repeat field runs that same validator and then a match check against the new
 * field's current content. The listeners of both validators write to or clear the one shared
 * message area. Callers read the fields through the getters and use the show methods to clear
 * fields, move focus and post an error.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;
import ch.hin.cs.client.ui.validation.AbstractValidator;
import ch.hin.cs.client.ui.validation.PassphraseValidator;
import ch.hin.cs.client.ui.validation.ValidationException;
import ch.hin.cs.client.ui.validation.ValidationListener;
import ch.hin.cs.client.ui.validation.Validator;

import java.util.Arrays;

public class ChangePassphraseView extends GridBagPanel
{
	private CapsLockPasswordField newPassphrase;

	private CapsLockPasswordField oldPassphrase;

	private CapsLockPasswordField repeatPassphrase;

	public ChangePassphraseView( final PassphraseRule rule )
	{
		// title
		addTextArea( Messages.getMessage( "ChangePassphraseView.Title" ) );
		nextRow();

		addSpacer();
		addTextArea3( Messages.getMessage( "ChangePassphraseView.OldPassphrase" ) );
		nextRow();
		this.oldPassphrase = addPasswordField( "changepassphrase.passphrase.old" );
		nextRow();
		addSpacer();
		addTextArea3( Messages.getMessage( "ChangePassphraseView.NewPassphrase" ) );
		nextRow();
		this.newPassphrase = addPasswordField( "changepassphrase.passphrase.new" );
		newPassphrase.setHintsEnabled( false );

		// Kept in a local so that the repeat field's chained validator can reuse the same rule
		// check.
		final Validator< char[] > passphraseValidator = addValidator( new PassphraseValidator( rule ) );
		newPassphrase.setValidator( passphraseValidator );

		passphraseValidator.addListener( new ValidationListener()
		{
			@Override
			public void validationPerformed( final boolean state )
			{
				if ( state )
				{
					setMessage( null );
				}
				else
				{
					// The rule's minimum length fills the message pattern; a rule with minimum 8
					// puts 8 into the strength hint.
					setMessage( Messages.formatMessage( "Common.passphraseStrength", rule.getMinimumLength() ) );
				}
			}
		} );

		nextRow();
		addSpacer();
		addTextArea3( Messages.getMessage( "ChangePassphraseView.NewPassphraseRepeat" ) );
		nextRow();
		repeatPassphrase = addPasswordField( "changepassphrase.passphrase.repeat" );
		repeatPassphrase.setHintsEnabled( false );

		final Validator< char[] > repeatValidator = addValidator( new AbstractValidator< char[] >()
		{
			@Override
			protected void doValidate( final char[] value ) throws ValidationException
			{
				// The new field is read when validation runs, not when the form was built.
				// Arrays.equals compares contents, so two empty arrays count as equal here.
				if ( !Arrays.equals( getNewPassphrase(), value ) )
				{
					throw new ValidationException( Messages.getMessage( "Common.errorPassphrasesDontMatch" ) );
				}
			}
		} );

		repeatValidator.addListener( valid -> {
			if ( !valid )
			{
				setMessage( Messages.getMessage( "Common.errorPassphrasesDontMatch" ) );
			}
			else
			{
				setMessage( null );
			}
		} );

		repeatPassphrase.setValidator( new AbstractValidator< char[] >()
		{
			@Override
			protected void doValidate( final char[] value ) throws ValidationException
			{
				// The strength rule runs on the repeated value before the match check, reusing
				// both validators built above instead of copying their logic.
				passphraseValidator.validate( value );
				repeatValidator.validate( value );
			}
		} );

		nextRow();
		addSpacer();
		addMessageArea();

		this.addComponent( new DualButtonAction( createOkButton(), createCancelButton() ), true );
	}

	public char[] getOldPassphrase()
	{
		return oldPassphrase.getPassword();
	}

	public char[] getNewPassphrase()
	{
		return newPassphrase.getPassword();
	}

	public char[] getRepeatPassphrase()
	{
		return repeatPassphrase.getPassword();
	}

	public void showOldPassphraseWrong()
	{
		// Only the old field is cleared; the new and repeated entries stay for the next try.
		oldPassphrase.setText( "" );
		setFocusComponent( oldPassphrase );
		setMessage( Messages.getMessage( "ChangePassphraseView.errorOldPassphraseWrong" ) );
	}

	public void showPassphrasesMismatch()
	{
		// Both new fields are cleared together because they are only valid as a matching pair.
		newPassphrase.setText( "" );
		repeatPassphrase.setText( "" );
		setFocusComponent( newPassphrase );
		setMessage( Messages.getMessage( "Common.errorPassphrasesDontMatch" ) );
	}

	public void showPassphraseNotStrong()
	{
		newPassphrase.setText( "" );
		repeatPassphrase.setText( "" );
		setFocusComponent( newPassphrase );
		setMessage( Messages.getMessage( "ChangePassphraseView.errorPassphraseNotStrongEnough" ) );
	}

}
