/*
 * Button whose enabled state follows a Validator's results and whose click runs a Command. It
 * registers itself as a listener on the validator. Its preferred size can come from a SizeGroup,
 * which gives every member the largest width and height among their natural sizes.
 */
package ch.hin.cs.client.ui.widgets.fields;

import ch.hin.cs.client.ui.validation.ValidationListener;
import ch.hin.cs.client.ui.validation.Validator;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

/**
 * A button which may get disabled by a validator.
 */
@SuppressWarnings("serial")
public class ValidatedButton extends JButton implements NaturalSized,
	ValidationListener {
    private Command action;
    private Validator<?> validator;
    private SizeGroup sizeGroup;

    /**
     * One shared listener reads the current action field, so swapping the Command never needs a
     * new listener instance.
     */
    private transient ActionListener actionListener = new ActionListener() {
	@Override
	public void actionPerformed(ActionEvent e) {
	    action.execute();
	}
    };

    public ValidatedButton() {
	super();
    }

    public ValidatedButton(String text) {
	super(text);
    }

    public final void setAction(Command action) {
	// Unhooking before replacing keeps at most one registration of the shared listener; removing
	// it is what stops clicks once the action is set to null.
	unhookAction();
	this.action = action;
	hookAction();
    }

    public void setValidator(Validator<?> validator) {
	// Leaving the old validator first stops it from still enabling or disabling this button.
	unhookValidator();
	this.validator = validator;
	hookValidator();
    }

    @Override
    public final void validationPerformed(boolean valid) {
	setEnabled(valid);
    }

    private void unhookAction() {
	if (action != null) {
	    removeActionListener(actionListener);
	}
    }

    private void unhookValidator() {
	if (validator != null) {
	    validator.removeListener(this);
	}
    }

    private void hookAction() {
	if (action != null) {
	    addActionListener(actionListener);
	}
    }

    private void hookValidator() {
	if (validator != null) {
	    validator.addListener(this);
	}
    }

    public void setSizeGroup(SizeGroup sizeGroup) {
	this.sizeGroup = sizeGroup;
    }

    @Override
    public Dimension getPreferredSize() {
	if (sizeGroup != null) {
	    // For example, members with natural sizes 80x25 and 120x25 both get 120x25.
	    return sizeGroup.sizeFor(this);
	}
	return super.getPreferredSize();
    }

    @Override
    public Dimension getNaturalSize() {
	// This must use the superclass size, because calling this class's getPreferredSize would go
	// back into sizeFor and recurse forever.
	return super.getPreferredSize();
    }
}
