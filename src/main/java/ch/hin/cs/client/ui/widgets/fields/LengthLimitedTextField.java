/*
 * Text field that caps its text at a maximum length on top of ValidatedTextField's validation.
 * Each key release truncates over-long text and moves focus onward once the text reaches the limit
 * exactly, and focus gain selects all text so typing replaces it.
 */
package ch.hin.cs.client.ui.widgets.fields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * A text field that limits the text to a predefined length.
 */
@SuppressWarnings("serial")
public class LengthLimitedTextField extends ValidatedTextField {
    private int maxLength = Integer.MAX_VALUE;

    public LengthLimitedTextField() {
	super();
	initialize();
    }

    public LengthLimitedTextField(int columns) {
	super(columns);
	initialize();
    }

    public void setMaxLength(int maxLength) {
	if (maxLength < 0) {
	    throw new IllegalArgumentException(
		    "The maximum text length must be higher than 0!");
	}	
	this.maxLength = maxLength;		
    }

    @Override
    public void setText(String text) {
	// Text longer than the limit is ignored entirely and the old text stays; null is passed on.
	if (isWithinLimit(text)) {
	    super.setText(text);
	}
    }

    private boolean isWithinLimit(String text) {
	return (text == null || text.length() <= maxLength);
    }

    private void enforceLimit(String text) {
	if (text == null) {
	    return;
	}
	// Reaching the limit exactly, for example 4 characters with maxLength 4, moves focus to the
	// next component.
	if (text.length() == maxLength) {
	    transferFocus();
	}
	// Longer text, for example "12345" with maxLength 4, is cut to "1234"; super.setText still
	// triggers validation.
	if (text.length() > maxLength) {
	    super.setText(text.substring(0, maxLength));
	}
    }

    private void initialize() {
	this.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		// Key codes in the ISO control range, such as Backspace and Delete, and action keys like
		// arrows are skipped, so editing a full field does not jump focus.
		if (Character.isISOControl(e.getKeyCode()) || e.isActionKey()) {
		    return;
		}
		enforceLimit(getText());
	    }
	});
	this.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent e) {
		selectAll();
	    }
	});
    }
}
