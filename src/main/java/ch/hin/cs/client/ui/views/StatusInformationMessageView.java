package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * The summary at the top of the status page: a large icon and one line telling whether there are
 * errors, warnings or nothing to report.
 */
public class StatusInformationMessageView extends GridBagPanel {
    private JLabel iconLabel;
    private JLabel textLabel;

    public StatusInformationMessageView() {
        setHorizontalExpand(false);
        iconLabel = addLabel((Icon) null);
        nextColumn();
        setHorizontalExpand(true);
        textLabel = addLabel("");
        textLabel.setFont(Theme.headingFont);
    }

    /**
     * Errors outweigh warnings; info messages count as nothing to report. Nothing is shown as OK
     * before a run has finished.
     */
    public void updateStatus(CheckRunner checkRunner) {
        if (!checkRunner.getMessagesOfLevel(MessageLevel.ERROR).isEmpty()) {
            show(Theme.errorLargeIcon, "StatusInformationMessageView.label.errors");
        } else if (!checkRunner.getMessagesOfLevel(MessageLevel.WARNING).isEmpty()) {
            show(Theme.warningLargeIcon, "StatusInformationMessageView.label.warnings");
        } else if (checkRunner.getLastRun() != null) {
            show(Theme.infoLargeIcon, "StatusInformationMessageView.label.everythingOk");
        } else {
            iconLabel.setIcon(null);
            textLabel.setText("");
        }
    }

    private void show(Icon icon, String key) {
        iconLabel.setIcon(icon);
        textLabel.setText(Messages.getMessage(key));
    }
}
