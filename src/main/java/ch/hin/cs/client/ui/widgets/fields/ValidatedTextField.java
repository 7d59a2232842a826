/*
 * Text field that runs a String Validator on every key release and on setText. On failure it tints
 * the background peach and shows a balloon tip with the exception message; on success it restores
 * the remembered background and disposes of the balloon. The mouse leaving the field only hides
 * the balloon, keeping it for reuse.
 */
package ch.hin.cs.client.ui.widgets.fields;

import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.validation.ValidationException;
import ch.hin.cs.client.ui.validation.Validator;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextField;

import net.java.balloontip.BalloonTip;

/**
 * Validates the field content based on the set {@link Validator}.
 */
@SuppressWarnings("serial")
public class ValidatedTextField extends JTextField {
    private Color normalBackground;
    private BalloonTip balloon;
    private Validator<String> validator;

    public ValidatedTextField() {
	super();
	initialize();
    }

    public ValidatedTextField(int columns) {
	super(columns);
	initialize();
    }

    /**
     * Validates the content.
     * 
     * @param showBalloon if true show balloon tip in case validation fails,
     *                    otherwise don't show any balloon tip.
     */
    public final void validateText(boolean showBalloon) {
	// Without a validator nothing changes: no color and no balloon.
	if (validator == null) {
	    return;
	}
	try {
	    validator.validate(getText());
	    // The superclass setter is used so the remembered normal color is not overwritten by the
	    // peach error color.
	    super.setBackground(normalBackground);
	    if (balloon != null) {
		balloon.closeBalloon();
	    }
	    // Dropping the closed balloon makes the next failure create a fresh one.
	    balloon = null;
	} catch (ValidationException e) {
	    super.setBackground(Theme.peachColor);
	    if (balloon == null) {
		balloon = SwingHelper.createBalloonTip(this, e.getMessage());
	    } else {
		// An existing balloon is reused and only its text is updated, so repeated failures do not
		// stack tips.
		balloon.setTextContents(e.getMessage());
	    }
	    if (showBalloon) {
		balloon.setVisible(true);
	    }
	}
    }

    @Override
    public void setBackground(Color bg) {
	super.setBackground(bg);
	// Records the color that a successful validation restores.
	normalBackground = bg;
    }

    @Override
    public void setText(String t) {
	super.setText(t);
	// Subclasses that override setText, such as the length-limited field, still reach this through
	// super.setText.
	onTextChanged();
    }

    public void setValidator(Validator<String> validator) {
	this.validator = validator;
    }

    private void initialize() {
	// Captured before any validation can tint the field, so it holds the look-and-feel default
	// unless changed later.
	normalBackground = getBackground();
	addListeners();
    }

    /**
     * Runs validation and shows balloon tip.
     */
    private void onTextChanged() {
	validateText(true);
    }

    private void addListeners() {
	this.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		onTextChanged();
	    }
	});
	this.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseExited(MouseEvent e) {
		if ((balloon != null) && balloon.isVisible()) {
		    balloon.setVisible(false);
		}
	    }
	});
    }
}
