/*
 * Balloon tip that shows itself while the pointer is over its attached component and hides when
 * the pointer leaves. It follows the component's "enabled" property, attaching the hover listener
 * when enabled and detaching it when disabled. Closing the balloon removes both listeners from the
 * component.
 */
package ch.hin.cs.client.ui.widgets.tooltips;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;

/**
 * Shows a balloon tip when hovering over the associated component.
 */
@SuppressWarnings("serial")
public class HoverBalloonTip extends BalloonTip {
    private transient MouseAdapter mouseListener = new MouseAdapter() {
	@Override
	public void mouseEntered(MouseEvent e) {
	    // Only shows the tip if it is hidden.
	    if (!isVisible()) {
		setVisible(true);
	    }
	}

	@Override
	public void mouseExited(MouseEvent e) {
	    setVisible(false);
	}
    };

    private transient PropertyChangeListener enabledListener = new PropertyChangeListener() {
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	    // The "enabled" property carries Boolean values, which are unboxed here.
	    Boolean newvalue = (Boolean) evt.getNewValue();
	    // A disabled component therefore shows no hover tip until it is enabled again.
	    if (newvalue) {
		getAttachedComponent().addMouseListener(mouseListener);
	    } else {
		getAttachedComponent().removeMouseListener(mouseListener);
	    }
	}
    };

    public HoverBalloonTip(JComponent attachedComponent, String text,
	    BalloonTipStyle style, Orientation orientation,
	    AttachLocation alignment, int horizontalOffset,
	    int verticalOffset, boolean visible) {
	// Plain text is wrapped in a JLabel as the balloon's contents.
	super(attachedComponent, new JLabel(text), style, orientation,
		alignment, horizontalOffset, verticalOffset, visible);
	// Listeners are added only after the superclass has set up the attached component.
	attachHover();
    }

    @Override
    public void closeBalloon() {
	super.closeBalloon();
	// Without detaching, a closed tip would stay registered and could reappear on hover.
	detachHover();
    }

    private void detachHover() {
	getAttachedComponent().removeMouseListener(mouseListener);
	getAttachedComponent().removePropertyChangeListener("enabled",
		enabledListener);
    }

    private void attachHover() {
	getAttachedComponent().addMouseListener(mouseListener);
	getAttachedComponent().addPropertyChangeListener("enabled",
		enabledListener);
    }
}
