/*
 * Shows the results of a CheckRunner. At the top is a summary, then a separator with the last run
 * time. Below that is a row of status icons with each check's name beneath it, then a scrollable
 * list of error, warning and info messages. The bottom row holds a check-now button, the close
 * button and a countdown. The icon map is filled once in the constructor from the runner's checks.
 * A caller drives updates: markChecking when a check starts, markChecked when it ends, and
 * showCheckState after the run. Every refresh rereads all messages from the same runner.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.check.Check;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.ImagePanel;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.TitledSeparator;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.GridBagConstraints;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StatusInformationView extends GridBagPanel {
    /**
     * Only the checks returned by getChecks during construction have an icon here. setStatusIcon
     * for any other check fails, because get returns null.
     */
    private Map<Check, ImagePanel> statusViews = new HashMap<Check, ImagePanel>();
    private CheckRunner statusSource;
    private TitledSeparator statusLabel;
    private StatusInformationMessageView summaryView;
    private MessagesView errorView;
    private MessagesView warningView;
    private MessagesView infoView;
    private JLabel countdownLabel;
    private LinkLabel doNotCloseLabel;

    public StatusInformationView(final CheckRunner checkRunner, MessageActionFactory actionFactory) {
        statusSource = checkRunner;

        summaryView = addComponent(new StatusInformationMessageView());
        summaryView.getComponent().setName("status.summary");
        nextRow();
        // The separator row is built with zero horizontal weight; weight 1 is restored for the
        // icon grid below it.
        getConstraints().weightx = 0;
        setGridWidth(2);
        setVerticalExpand(false);
        statusLabel = addComponent(new TitledSeparator(statusCheckText()));
        nextRow();

        setGridWidth(1);
        getConstraints().anchor = GridBagConstraints.EAST;
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        getConstraints().weightx = 1;
        // The first loop puts one icon per check in a row, and the second puts the names in the
        // next row. Column i of names lines up with icon i as long as getChecks returns the checks
        // in the same order both times.
        addComponent(new GridBagPanel() {
            {
                for (Check check : checkRunner.getChecks()) {
                    JPanel container = new JPanel();
                    // A null background makes the container show its parent's background.
                    container.setBackground(null);
                    ImagePanel statusView = new ImagePanel(iconPathFor(check));
                    statusViews.put(check, statusView);
                    container.add(statusView);
                    addComponent(container);
                    nextColumn();
                }
                nextRow();
                // Second pass over the same checks: one centred, small-font name label per check
                // in the row below the icons.
                for (Check check : checkRunner.getChecks()) {
                    JLabel name = new JLabel("<html><center><font size=\"2\">" + check.getName() + "</font></center></html>");
                    name.setHorizontalAlignment(JLabel.CENTER);
                    addComponent(name);
                    nextColumn();
                }
            }
        });
        nextRow();

        setVerticalExpand(true);
        addFiller();
        {
            JScrollPane scroll = createScrollPane();
            scroll.setBorder(null);
            addComponent(scroll);

            // The message lists are built inside this initializer, which assigns the outer
            // errorView, warningView and infoView. They must exist before refreshMessages runs at
            // the end of the constructor.
            JPanelView listView = new GridBagPanel(SwingHelper.createListPanel()) {
                {
                    getConstraints().anchor = GridBagConstraints.NORTH;

                    // The three lists are stacked in this fixed order: errors, then warnings, then
                    // info. createStatusView moves to a new row after each one.
                    errorView = createStatusView("StatusInformationView.label.error", MessageLevel.ERROR, actionFactory);
                    warningView = createStatusView("StatusInformationView.label.warning", MessageLevel.WARNING, actionFactory);
                    infoView = createStatusView("StatusInformationView.label.info", MessageLevel.INFO, actionFactory);

                    addFiller();

                    setVerticalExpand(true);
                    addVerticalSpace(1);
                }

                private MessagesView createStatusView(String label, MessageLevel level, MessageActionFactory actionFactory) {
                    MessagesView ret = addComponent(new MessagesView(label, level, actionFactory));
                    nextRow();
                    return ret;
                }
            };
            scroll.getViewport().add(listView.getComponent());
        }
        getConstraints().fill = GridBagConstraints.HORIZONTAL;
        setVerticalExpand(false);
        nextRow();
        {
            // initLayout assigns countdownLabel and doNotCloseLabel. showCountdown and
            // clearCountdown use these fields, so they need this layout to have run.
            addComponent(new DualButtonAction(
                    createNamedButton(Messages.getMessage("StatusInformationView.buttonlabel.checkNow"), "button.check_now"),
                    createCloseButton(), true, true) {
                @Override
                protected void initLayout() {
                    setHorizontalExpand(false);

                    countdownLabel = addLabel("");
                    countdownLabel.setFont(Theme.captionFont);
                    nextColumn();
                    doNotCloseLabel = addLinkLabel("");
                    nextColumn();
                    setHorizontalExpand(false);
                }
            });

            // If the runner is already running when the view is built, the default button starts
            // out disabled.
            if (checkRunner.isRunning()) {
                getActionController().getDefaultButton().setEnabled(false);
            }
        }
        nextRow();
        // Fills the summary and lists right away, so the view never shows empty lists before the
        // first refresh.
        refreshMessages();
    }

    private String statusCheckText() {
        return Messages.formatMessage("StatusInformationView.label.statuscheck", formatCheckDate());
    }

    /**
     * Before the first run, getLastRun is null, so the separator shows the current time instead.
     * The time is formatted with a medium date and a short time.
     */
    private String formatCheckDate() {
        Date lastRun = statusSource.getLastRun();
        DateFormat format = SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        if (lastRun == null) {
            lastRun = new Date();
        }
        return format.format(lastRun);
    }

    /**
     * Shows the checking icon whatever state the check is in, unlike updateIcon, which derives the
     * icon from the check.
     */
    public void markChecking(Check check) {
        setStatusIcon(check, "/images/icons/icon_status_checking.gif");
    }

    public void markChecked(Check check) {
        updateIcon(check);
        refreshMessages();
    }

    public void updateIcon(Check check) {
        setStatusIcon(check, iconPathFor(check));
    }

    /**
     * Running takes precedence over pending: running gives the checking icon, pending gives gray,
     * and anything else gives blue.
     */
    private String iconPathFor(Check check) {
        if (check.isRunning()) {
            return "/images/icons/icon_status_checking.gif";
        } else if (check.isPending()) {
            return "/images/icons/icon_status_gray.gif";
        } else {
            return "/images/icons/icon_status_blue.gif";
        }
    }

    /**
     * Refreshes the messages, the close button text and the separator timestamp, which is read
     * again from getLastRun.
     */
    public void showCheckState(boolean pressedOK) {
        refreshMessages();
        updateButtonLabel(pressedOK);
        refreshCheckText();
    }

    private void refreshCheckText() {
        statusLabel.setLabel(statusCheckText());
    }

    public void updateButtonLabel(boolean pressedOK) {
        if (pressedOK) {
            setButtonText(Messages.getMessage("JPanelView.Weiter"));
        } else {
            setButtonText(Messages.getMessage("JPanelView.Schliessen"));
        }
    }

    /**
     * Assumes the action controller is the DualButtonAction added in the constructor; its second
     * button is the close button.
     */
    private void setButtonText(String text) {
        ((DualButtonAction) getActionController()).getSecondButton().setText(text);
    }

    /**
     * Can be called any number of times. Each call reloads the summary and the three lists from
     * the runner, then repaints.
     */
    public void refreshMessages() {
        // The summary and each list pull their state from the runner themselves, so the order of
        // these calls does not change the result.
        summaryView.updateStatus(statusSource);
        errorView.updateStatus(statusSource);
        warningView.updateStatus(statusSource);
        infoView.updateStatus(statusSource);
        repaintPanel();
    }

    /**
     * Repaints and then validates the whole panel, so that list rows that were added or removed
     * are laid out again.
     */
    private void repaintPanel() {
        getComponent().repaint();
        getComponent().validate();
    }

    private void setStatusIcon(Check check, String resourcename) {
        statusViews.get(check).loadImage(resourcename);
    }

    /**
     * Each call replaces the seconds text and the link's action, so calling it once per second
     * with 5, 4, 3 and so on updates the text in place.
     */
    public void showCountdown(int secondsToClose, Command doNotCloseAction) {
        countdownLabel.setText(Messages.formatMessage("StatusInformationView.labelWindowWillCloseInXSeconds", secondsToClose));
        doNotCloseLabel.setText(Messages.getMessage("StatusInformationView.labelDoNotCloseWindow"));
        doNotCloseLabel.setAction(doNotCloseAction);
    }

    /**
     * Only the texts are emptied; the last doNotClose action stays attached to the now empty link
     * label.
     */
    public void clearCountdown() {
        countdownLabel.setText("");
        doNotCloseLabel.setText("");
    }
}
