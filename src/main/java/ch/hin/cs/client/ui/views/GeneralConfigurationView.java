/*
 * Settings form with three sections: a language combo box, an autostart checkbox and a timeout
 * combo box. Each section has a title and a description, and its widget is placed by a local
 * helper that anchors it top-left without stretching. The initForm override attaches the inherited
 * itemListener to all three widgets and changeListener only to the language combo box. The changed
 * flag therefore tracks language selections only. setLanguages and setSelectedLanguage reset it
 * after their own filling or selecting, so it records only later user choices.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.fields.Item;
import ch.hin.cs.client.ui.widgets.fields.ValueComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Locale;

import javax.swing.JCheckBox;

public class GeneralConfigurationView extends ValidatedFormPanel
{
	private ValueComboBox languageCombo;
	private JCheckBox autostartCheckBox;

	private ValueComboBox timeoutCombo;

	/**
	 * Set by changeListener, read by isChanged, and cleared by the two language setters; it is
	 * never set by the timeout or autostart widgets.
	 */
	private boolean changed = false;

	/**
	 * Sets the flag on any item event of the language combo box, whether the item was selected or
	 * deselected.
	 */
	private ItemListener changeListener = new ItemListener()
	{
		@Override
		public void itemStateChanged( final ItemEvent e )
		{
			changed = true;
		}
	};

	/**
	 * Constructor
	 */
	public GeneralConfigurationView()
	{

		// Language
		addMediumTextArea( Messages.getMessage( "GeneralConfigurationView.Language.Title" ) );
		nextRow();

		addTextArea3( Messages.getMessage( "GeneralConfigurationView.Language.Description" ) );
		nextRow();

		addVerticalSpace( 1 );
		nextRow();

		languageCombo = addLinkLabel( createComboBox() );

		// Autostart
		nextRow();
		addVerticalSpace( 10 );
		nextRow();

		addMediumTextArea( Messages.getMessage( "GeneralConfigurationView.Autostart.Title" ) );
		nextRow();

		addTextArea3( Messages.getMessage( "GeneralConfigurationView.Autostart.Description" ) );
		nextRow();

		addVerticalSpace( 1 );
		nextRow();

		autostartCheckBox = addLinkLabel( createCheckBox( Messages.getMessage( "GeneralConfigurationView.ActivateAutostart" ) ) );

		// Timeout
		nextRow();
		addVerticalSpace( 10 );
		nextRow();

		addMediumTextArea( Messages.getMessage( "GeneralConfigurationView.Timeout.Title" ) );
		nextRow();

		addTextArea3( Messages.getMessage( "GeneralConfigurationView.Timeout.Description" ) );
		nextRow();

		addVerticalSpace( 1 );
		nextRow();

		timeoutCombo = addLinkLabel( createComboBox() );

		// Builds the button row and attaches the listeners once all fields are built.
		buildForm( false );
	}

	public Locale getSelectedLocale()
	{
		// The cast relies on the combo box holding Locale values, as setLanguages supplies them.
		final Locale locale = ( Locale ) languageCombo.getSelectedValue();
		return locale;
	}

	public Integer getSelectedTimeout()
	{
		// The cast relies on the timeout items carrying Integer values, as setTimeouts supplies
		// them.
		return ( Integer ) timeoutCombo.getSelectedValue();
	}

	public boolean isAutostartSelected()
	{
		return autostartCheckBox.isSelected();
	}

	public boolean isChanged()
	{
		return changed;
	}

	@Override
	protected void initForm()
	{
		// listen for changes
		languageCombo.addItemListener( itemListener );
		// Only the language combo box gets changeListener; autostart and timeout changes reach
		// itemListener alone.
		languageCombo.addItemListener( changeListener );
		autostartCheckBox.addItemListener( itemListener );

		timeoutCombo.addItemListener( itemListener );
	}

	public void setAutostartEnabled( final boolean in )
	{
		autostartCheckBox.setEnabled( in );
	}

	public void setAutostartSelected( final boolean in )
	{
		autostartCheckBox.setSelected( in );
	}

	public void setLanguageEnabled( final boolean in )
	{
		languageCombo.setEnabled( in );
	}

	public void setLanguages( final Collection< Item< Locale, String > > items )
	{
		languageCombo.removeAllItems();
		languageCombo.setItems( items );
		// Reset after refilling, so that filling the list counts as no change and only selections
		// made after this call set the flag.
		changed = false;
	}

	public void setSelectedLanguage( final Object value )
	{
		languageCombo.setSelectedValue( value );
		// A selection made in code is not a user change, so the flag is cleared again.
		changed = false;
	}

	public void setSelectedTimeout( final Object value )
	{
		timeoutCombo.setSelectedValue( value );
	}

	public void setTimeoutEnabled( final boolean in )
	{
		timeoutCombo.setEnabled( in );
	}

	public void setTimeouts( final Collection< Item< Integer, String > > items )
	{
		timeoutCombo.removeAllItems();
		timeoutCombo.setItems( items );
	}

	// local
	private < E extends Component > E addLinkLabel( final E widget )
	{
		// For this widget alone, fill NONE and anchor NORTHWEST keep it at its preferred size in
		// the top-left of its cell. The lines below restore CENTER and HORIZONTAL, which the text
		// rows rely on; without them, later rows would stop stretching.
		getConstraints().fill = GridBagConstraints.NONE;
		getConstraints().anchor = GridBagConstraints.NORTHWEST;
		addComponent( widget );
		getConstraints().anchor = GridBagConstraints.CENTER;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		return widget;
	}

}
