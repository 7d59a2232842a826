/*
 * Row with a title label at the start and a horizontal separator filling the rest of the width.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.support.Theme;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JSeparator;

public class TitledSeparator extends GridBagPanel {

  private JLabel label;

  public TitledSeparator(String title) {

    // The label gets no weight or fill, keeping its preferred size at the line start, and addLabel
    // is told to add a colon.
    getConstraints().weightx = 0;
    getConstraints().weighty = 0;
    getConstraints().gridwidth = 1;
    getConstraints().gridheight = 1;
    getConstraints().anchor = GridBagConstraints.LINE_START;
    getConstraints().fill = GridBagConstraints.NONE;
    label = addLabel(title, true);
    label.setForeground(Theme.charcoalColor);

    nextColumn();

    // The separator takes all spare width and height but is stretched only horizontally.
    getConstraints().weightx = 1;
    getConstraints().weighty = 1;
    getConstraints().anchor = GridBagConstraints.LINE_START;
    getConstraints().fill = GridBagConstraints.HORIZONTAL;

    addComponent(new JSeparator(JSeparator.HORIZONTAL));

  }

  public void setLabel(String label) {
    this.label.setText(label);
  }

  public String getLabel() {
    return label.getText();
  }

}
