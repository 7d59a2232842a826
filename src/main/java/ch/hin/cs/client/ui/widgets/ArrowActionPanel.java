/*
 * Clickable panel showing a green arrow beside a heading and a text, which runs an assigned
 * command when clicked or when Enter is pressed while it has focus. Hovering requests keyboard
 * focus, and focus changes swap a white border for a cyan one, so the highlight follows the mouse
 * or the keyboard. All the handlers funnel into runAction, which does nothing until setAction has
 * been called.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

public class ArrowActionPanel extends GridBagPanel {

  private Command action;

  public ArrowActionPanel(String headingKey, String textKey) {
    super();

    // The arrow spans both rows and sits at the top of its cell, beside the heading and the text.
    getConstraints().gridheight = 2;
    getConstraints().anchor = GridBagConstraints.NORTH;
    URL url = ArrowActionPanel.class.getResource("/images/green_arrow.png");

    ImageIcon arrow = new ImageIcon(url);
    JLabel arrowLabel = addComponent(new JLabel(arrow));

    // Back to single-row cells for the heading in column 1, row 0.
    getConstraints().gridheight = 1;
    nextColumn();
    JTextArea head = addMediumTextArea(headingKey);
    // nextRow resets the column to 0, so nextColumn is needed again to put the text under the
    // heading in column 1.
    nextRow();
    nextColumn();
    JTextArea text = addTextArea3(textKey);
    nextRow();

    // The listener also goes on the child components, since Swing delivers a click over a child
    // that has its own mouse listeners to that child rather than to the panel.
    installClickHandler(arrowLabel, head, text, getComponent());
    installKeyHandler();

    installHoverFocus();

    // Sets the border before any focus event, so the panel starts with the unfocused look.
    applyNormalBorder();
    installFocusHandler();

  }

  private void installHoverFocus() {
    getComponent().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent e) {
        ArrowActionPanel.this.getComponent().requestFocusInWindow();
      }
    });

  }

  private void installKeyHandler() {
    this.getComponent().addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          runAction();
        }
      }
    });
  }

  private void installClickHandler(JComponent... components) {
    MouseAdapter listener = new MouseAdapter() {


      @Override
      public void mouseReleased(MouseEvent e) {
        runAction();
      }
    };

    for (JComponent component : components) {
      component.addMouseListener(listener);
    }

  }

  private void installFocusHandler() {
    // Key events go only to the focus owner, so the Enter handler depends on the panel being able
    // to take focus.
    getComponent().setFocusable(true);
    // install the focus listener
    getComponent().addFocusListener(new FocusListener() {

      @Override
      public void focusLost(FocusEvent e) {
        // unfocused
        applyNormalBorder();
      }

      @Override
      public void focusGained(FocusEvent e) {
        // focused
        applyFocusedBorder();
      }
    });
  }

  private void applyNormalBorder() {
    getComponent().setBorder(BorderFactory.createLineBorder(Theme.whiteColor));
  }

  private void applyFocusedBorder() {
    getComponent().setBorder(BorderFactory.createLineBorder(Theme.cyanColor));
  }

  public void setAction(Command action) {
    this.action = action;
  }

  /**
   * Runs the command. Without a command it does nothing.
   */
  public final void runAction() {
    if (action != null) {
      action.execute();
    }
  }
}
