/*
 * Swing action named by the given text, which runs an assigned command when performed and does
 * nothing without one.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ExecutableAction extends AbstractAction {

  private Command action;

  public ExecutableAction() {

  }

  public ExecutableAction(String textKey) {
    super(textKey);
  }

  public ExecutableAction(String textKey, Command action) {
    this(textKey);
    // Only this constructor supplies a command; there is no setter.
    this.action = action;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (action != null) {
      action.execute();
    }
  }

}
