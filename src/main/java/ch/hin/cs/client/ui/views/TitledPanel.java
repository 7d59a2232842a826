/*
 * Builds a message panel: a text area for key, a label formatted from messageKey with format, then
 * a message area and a close button.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

public class TitledPanel extends GridBagPanel {

    public TitledPanel(String key, String messageKey, String format) {
        addTextArea(Messages.getMessage(key));
        nextRow();

        addSpacer();
        addLabel(Messages.formatMessage(messageKey, format));
        nextRow();

        addMessageArea();
        addComponent(new ButtonAction(createCloseButton()));
    }
}
