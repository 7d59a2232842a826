package ch.hin.cs.client.ui.widgets.fields;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.validation.ValidationException;
import ch.hin.cs.client.ui.validation.Validator;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPasswordField;

import net.java.balloontip.BalloonTip;

/**
 * Password field displaying a balloon hint while Caps-Lock is on.
 */
@SuppressWarnings("serial")
public class CapsLockPasswordField extends JPasswordField {
    private Color normalBackground;
    private boolean active;
    private BalloonTip balloon;
    private Validator<char[]> validator;
    /** Hints are shown. */
    private boolean hintsEnabled = true;

    public CapsLockPasswordField() {
	super();
	normalBackground = getBackground();
	// This allows the Caps-Lock warning; it can appear whenever isActive() returns this.
	active = true;
	addListeners();
    }

    /**
     * Hints are shown by default. The method can be used to hide them. Note
     * that it takes effect only the next time a visibility change is executed.
     * 
     * @param hintsEnabled {@code true} when hints should be shown, otherwise
     *                     {@code false}.
     */
    public void setHintsEnabled(boolean hintsEnabled) {
	this.hintsEnabled = hintsEnabled;
    }

    @Override
    public void setBackground(Color bg) {
	super.setBackground(bg);
	// This records the normal color; error coloring uses super.setBackground so it is never
	// recorded here.
	normalBackground = bg;
    }

    public void setValidator(Validator<char[]> validator) {
	this.validator = validator;
    }

    @Override
    public void setText(String t) {
	super.setText(t);
	// Programmatic text changes get the same check as typing.
	checkInput();
    }

    /**
     * Determines whether or not a Caps-Lock warning may appear.
     * 
     * @return true if the warning may appear, otherwise false.
     */
    public boolean isActive() {
	return active;
    }

    private boolean isCapsLockOn() {
	try {
	    // Some platforms cannot read the lock state and throw; that is treated as Caps-Lock being
	    // off.
	    return Toolkit.getDefaultToolkit().getLockingKeyState(
		    KeyEvent.VK_CAPS_LOCK);
	} catch (UnsupportedOperationException e) {
	    return false;
	} catch (IllegalArgumentException e) {
	    return false;
	}
    }

    /**
     * Warns about Caps-Lock, otherwise checks against the validator and
     * reflects the state in the field's background color. The balloon tip is
     * closed when the input is valid.
     */
    private void checkInput() {
	// Resetting first prevents an earlier error color from lingering while the Caps-Lock warning
	// shows.
	super.setBackground(normalBackground);
	// The Caps-Lock warning takes precedence over validation and leaves the balloon open.
	if (isActive() && isCapsLockOn()) {
	    showMessage(Messages.getMessage("Common.capsLockEnabledHint"));
	    showBalloon();
	    return;
	}
	try {
	    if (validator != null) {
		validator.validate((getPassword()));
	    }
	    super.setBackground(normalBackground);
	} catch (ValidationException e) {
	    super.setBackground(Theme.peachColor);
	    showMessage(e.getMessage());
	    showBalloon();
	    return;
	}
	// On valid input the balloon is discarded, so the next message creates a fresh one.
	closeBalloon();
    }

    private void addListeners() {
	this.addFocusListener(new FocusAdapter() {
	    @Override
	    public void focusGained(FocusEvent e) {
		checkInput();
	    }

	    @Override
	    public void focusLost(FocusEvent e) {
		// Hiding keeps the balloon for reuse; only valid input closes it.
		hideBalloon();
	    }
	});
	this.addKeyListener(new KeyAdapter() {
	    @Override
	    public void keyReleased(KeyEvent e) {
		checkInput();
	    }
	});
	this.addMouseListener(new MouseAdapter() {
	    @Override
	    public void mouseExited(MouseEvent e) {
		hideBalloon();
	    }
	});
    }

    private void showMessage(String message) {
	// With hints disabled no balloon is created or updated, so nothing is shown.
	if (hintsEnabled) {
	    if (balloon == null) {
		balloon = SwingHelper.createBalloonTip(this, message);
	    } else {
		balloon.setTextContents(message);
	    }
	}
    }

    private void hideBalloon() {
	if ((balloon != null) && balloon.isVisible()) {
	    balloon.setVisible(false);
	}
    }

    private void showBalloon() {
	if ((balloon != null) && !balloon.isVisible() && hintsEnabled) {
	    balloon.setVisible(true);
	}
    }

    private void closeBalloon() {
	if (balloon != null) {
	    balloon.closeBalloon();
	}
	balloon = null;
    }
}
