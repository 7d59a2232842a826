/*
 * Label that behaves like a link: it runs a Command on click or Enter and shows a hover style
 * while pointed at or focused. setFont and setForeground record the resting font and color, and
 * the style methods call the superclass setters so those records keep the resting values.
 * Disabling removes all three listeners, and re-enabling adds them back once.
 */
package ch.hin.cs.client.ui.widgets.fields;

import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A label looking like a web link.
 */
@SuppressWarnings("serial")
public class LinkLabel extends JLabel {
    /**
     * May be null; activation then does nothing.
     */
    private Command action;
    private Color normalColor;
    private Color hoverColor;
    private Font normalFont;
    /** The label should be underlined. */
    private boolean underlined = true;

    /**
     * Focus and hover share the same styling, so keyboard users see the same highlight as mouse
     * users.
     */
    private transient FocusListener focusListener = new FocusListener() {
	@Override
	public void focusLost(FocusEvent e) {
	    restoreStyle();
	}

	@Override
	public void focusGained(FocusEvent e) {
	    applyHoverStyle();
	}
    };

    private transient KeyListener keyListener = new KeyAdapter() {
	@Override
	public void keyPressed(KeyEvent e) {
	    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
		activate();
	    }
	}
    };

    private transient MouseListener mouseListener = new MouseAdapter() {
	@Override
	public void mouseClicked(MouseEvent e) {
	    activate();
	}

	// Taking focus on hover makes Enter act on the label under the pointer; the focus gain applies
	// the hover style again.
	@Override
	public void mouseEntered(MouseEvent e) {
	    applyHoverStyle();
	    requestFocusInWindow();
	}

	@Override
	public void mouseExited(MouseEvent e) {
	    restoreStyle();
	}
    };

    public LinkLabel(String text, Icon icon) {
	this(text, icon, null);
    }

    public LinkLabel(String text, Icon icon, Command action) {
	super(text, icon, SwingConstants.LEADING);
	this.action = action;
	// This goes through the override, so the orange also becomes the resting color restored after
	// hover.
	setForeground(Theme.orangeColor);
	setHoverColor(Theme.orangeColor);
	setFocusable(true);
	Cursor hand = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	if (hand != null) {
	    setCursor(hand);
	}
	addListeners();
    }

    public void setAction(Command action) {
	this.action = action;
    }

    @Override
    public void setFont(Font font) {
	super.setFont(font);
	normalFont = font;
    }

    @Override
    public void setForeground(Color fg) {
	super.setForeground(fg);
	normalColor = fg;
    }

    public void setHoverColor(Color color) {
	this.hoverColor = color;
    }

    /**
     * Builds an underlined copy of the resting font rather than changing the resting font itself;
     * normalFont must already have been recorded through setFont.
     */
    private void applyHoverStyle() {
	super.setForeground(hoverColor);
	@SuppressWarnings("unchecked")
	Map<TextAttribute, Object> attributes = new HashMap<>();
	// The attributes are copied into a new map so the underline is added without touching the
	// resting font.
	attributes.putAll(normalFont.getAttributes());
	if (underlined) {
	    attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
	}
	super.setFont(new Font(attributes));
    }

    private void restoreStyle() {
	super.setForeground(normalColor);
	super.setFont(normalFont);
    }

    private void activate() {
	if (action != null && isEnabled()) {
	    action.execute();
	}
    }

    @Override
    public void setEnabled(boolean enabled) {
	// Listeners are re-added only on a real change from disabled to enabled, so repeated
	// setEnabled(true) calls do not register duplicates.
	boolean hasChanged = isEnabled() != enabled;
	super.setEnabled(enabled);
	if (enabled) {
	    if (hasChanged) {
		addListeners();
	    }
	} else {
	    // Removing listeners while disabled stops both hover styling and activation.
	    removeListeners();
	}
    }

    private void removeListeners() {
	removeFocusListener(focusListener);
	removeKeyListener(keyListener);
	removeMouseListener(mouseListener);
    }

    private void addListeners() {
	addFocusListener(focusListener);
	addKeyListener(keyListener);
	addMouseListener(mouseListener);
    }

    public void setUnderlined(boolean underlined) {
	this.underlined = underlined;
    }
}
