package ch.hin.cs.client.ui.widgets.fields;

import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A panel whose components can be laid out in a compact way.
 */
@SuppressWarnings("serial")
public class CompactPanel extends JPanel {
    /** Fixed preferred width, or -1 to use the natural width. */
    private int fixedWidth = -1;

    public CompactPanel() {
	configureLayout();
    }

    @Override
    public Dimension getPreferredSize() {
	// Height always comes from the layout; the width is replaced only when fixedWidth is not -1.
	if (fixedWidth == -1) {
	    return super.getPreferredSize();
	}
	Dimension preferred = super.getPreferredSize();
	preferred.width = fixedWidth;
	return preferred;
    }

    private void configureLayout() {
	// This relies on JPanel's default FlowLayout; zero gaps place the components edge to edge.
	FlowLayout layout = (FlowLayout) getLayout();
	layout.setHgap(0);
	layout.setVgap(0);
    }
}
