package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * The messages of one level on the status page: a heading with the level's icon, then each message
 * text with a link for its action. The view is hidden while there is no message of its level.
 */
public class MessagesView extends GridBagPanel {
    private MessageLevel level;
    private MessageActionFactory actionFactory;
    private JPanel messagesPanel;

    public MessagesView(String labelKey, MessageLevel level, MessageActionFactory actionFactory) {
        this.level = level;
        this.actionFactory = actionFactory;

        setHorizontalExpand(false);
        addLabel(iconFor(level));
        nextColumn();
        setHorizontalExpand(true);
        addLabel(Messages.getMessage(labelKey), true);
        nextRow();

        // The list is rebuilt on every update, so it sits in a holder of its own.
        setGridWidth(2);
        messagesPanel = addComponent(new JPanel(new BorderLayout()));
        messagesPanel.setBackground(null);
        getComponent().setVisible(false);
    }

    private static Icon iconFor(MessageLevel level) {
        switch (level) {
        case ERROR:
            return Theme.errorSmallIcon;
        case WARNING:
            return Theme.warningSmallIcon;
        default:
            return Theme.infoSmallIcon;
        }
    }

    /**
     * Shows the runner's current messages of this view's level.
     */
    public void updateStatus(CheckRunner checkRunner) {
        List<Message> messages = checkRunner.getMessagesOfLevel(level);

        messagesPanel.removeAll();
        messagesPanel.add(new MessageList(messages).getComponent(), BorderLayout.CENTER);
        getComponent().setVisible(!messages.isEmpty());
        getComponent().revalidate();
    }

    private class MessageList extends GridBagPanel {
        MessageList(List<Message> messages) {
            for (Message message : messages) {
                addTextArea3(message.getText());
                nextRow();

                // A message whose action has no command shows no link.
                Command command = actionFactory.toCommand(message.getAction());
                if (command != null) {
                    LinkLabel link = addLinkLabel(message.getAction().getLabel());
                    link.setAction(command);
                    nextRow();
                }
                addSpacer();
            }
        }
    }
}
