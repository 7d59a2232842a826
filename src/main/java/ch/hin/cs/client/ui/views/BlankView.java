package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.widgets.GridBagPanel;

/**
 * Displays an empty panel.
 */
public class BlankView extends GridBagPanel {

}
