/*
 * Fills itself with the single component of whichever ActionController it is handed, so each step
 * replaces the previous view instead of stacking onto it.
 */
package ch.hin.cs.client.ui.widgets;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Basic panel having all the panels to display.
 */
@SuppressWarnings("serial")
public class ContentPanel extends JPanel implements StepListener {
    public ContentPanel() {
	super(new BorderLayout());
	setBackground(null);
    }

    @Override
    public void accept(ActionController controller) {
	removeAll();
	add(controller.getComponent(), BorderLayout.LINE_END);
	// After removeAll and add, the layout and painting are stale until revalidated and repainted.
	revalidate();
	repaint();
    }
}
