/*
 * Shows an icon at the top, with a filler row below taking the spare height.
 */
package ch.hin.cs.client.ui.widgets;

import javax.swing.Icon;

public class IconPanel extends GridBagPanel {

  public IconPanel(final Icon icon) {
    addLabel(icon);
    nextRow();
    addFiller();
  }


}
