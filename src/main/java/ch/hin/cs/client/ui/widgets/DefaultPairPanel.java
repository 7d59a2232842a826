/*
 * Two-button panel that passes its buttons on with the last flag always true and, through the
 * public constructor, fill set to true.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

public class DefaultPairPanel extends DualButtonAction {

  public DefaultPairPanel(ValidatedButton disposeButton, ValidatedButton ignoreButton) {
    this(disposeButton, ignoreButton, true);
  }

  protected DefaultPairPanel(ValidatedButton disposeButton, ValidatedButton ignoreButton,
      boolean fill) {
    super(disposeButton, ignoreButton, fill, true);
  }

}
