/*
 * Listens to check runs and mirrors their progress in the main window's status and overview pages
 * and in the tray icon. A run start opens the overview and disables actions; each finished check
 * updates the page and the tray status; when a run not started manually ends without errors, a
 * countdown of 15 seconds with warnings or 5 without is started, if not in silent mode and a
 * system tray exists. A timer ticks the countdown once a second and, on reaching zero, either runs
 * the pending command or cancels the status step.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.environment.Environment;
import ch.hin.cs.client.application.lifecycle.StatusLevel;
import ch.hin.cs.client.check.Check;
import ch.hin.cs.client.check.CheckListener;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.check.SwingCheckListener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.tray.SystemTrayController;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.SystemTray;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Controller for the system tray notification.
 */
public class TrayNotificationController implements CheckListener {

    private CheckRunner checks;
    private StatusInformationController statusInformationController;
    private ActionController statusController;
    private SystemTrayController trayIcon;
    private Timer timer;

    /**
     * Shared by the timer task and the pending command, both guarded by this instance's lock; -1
     * means the command has stopped the countdown.
     */
    private int countdownSeconds = 0;
    private ClientManagementController view;

    /**
     * @param checks
     *            the check runner
     * @param timer
     *            the timer for checks
     * @param trayIcon
     *            the system tray icon
     * @param view
     *            the main window
     */
    public TrayNotificationController(CheckRunner checks, Timer timer, SystemTrayController trayIcon,
            ClientManagementController view) {
        this.checks = checks;
        this.timer = timer;
        this.trayIcon = trayIcon;
        this.view = view;
        // Both pages are taken from the main window once, at construction.
        this.statusInformationController = view.getStatusPage();
        this.statusController = view.getOverviewPage();
        // The listener is registered through a SwingCheckListener wrapper, not directly.
        checks.addListener(new SwingCheckListener(this));
    }

    /**
     * Opens the overview window.
     * 
     * @param taskbarWindow
     *            may not be used.
     * @return the overview window
     */
    @SuppressWarnings("UnusedParameters")
    public BaseWindow openOverview(BaseWindow taskbarWindow) {
        return view.openOverview();
    }

    @Override
    public void onRunStarted() {
        openOverview(null);
        // Disable the actions while the checks are running.
        statusInformationController.setButtonsEnabled(false);
        // Both the status page buttons and the overview actions stay disabled until onRunFinished.
        statusController.disableActions();
        for (Check check : checks.getChecks()) {
            statusInformationController.getPage().updateIcon(check);
        }
        statusInformationController.getPage().refreshMessages();
    }

    @Override
    public void onCheckStarted(Check check) {
        statusInformationController.getPage().markChecking(check);
    }

    @Override
    public void onCheckFinished(Check check) {
        statusInformationController.getPage().markChecked(check);
        // The tray status is recomputed after every single check, not only at the end of the run.
        updateStatus();
    }

    @Override
    public void onRunFinished() {
        statusInformationController.enableActions();
        updateStatus();

        statusController.enableActions();

        // Manually triggered runs never start a countdown, and neither does a run that produced
        // errors.
        if (!checks.isTriggeredManually()) {
            if (!checks.getMessagesOfLevel(MessageLevel.ERROR).isEmpty()) {
                return;
            }

            if (!checks.getMessagesOfLevel(MessageLevel.WARNING).isEmpty()) {
                if (!Environment.isSilentMode() && SystemTray.isSupported()) {
                    // Warnings get 15 seconds, a clean run 5; both need non-silent mode and a
                    // supported system tray.
                    startCountdown(15);
                }
                return;
            }

            if (!Environment.isSilentMode() && SystemTray.isSupported()) {
                startCountdown(5);
            }
        }
    }

    /**
     * Trace for startCountdown(5): the first tick runs at once, reads 5, stores 4 and shows 5;
     * ticks one second apart show 4, 3, 2, 1; the next tick reads 0, cancels the task and either
     * runs the pending action when the login is visible or cancels the status step.
     */
    void startCountdown(int seconds) {
        countdownSeconds = seconds;
        final Command command = new Command() {

            @Override
            public void execute() {
                synchronized (TrayNotificationController.this) {
                    // Acts at most once per countdown: the first call sets -1 and clears the page
                    // countdown, later calls do nothing.
                    if (countdownSeconds != -1) {
                        countdownSeconds = -1;
                        statusInformationController.refresh();
                    }
                }
            }
        };
        TimerTask countdownTask = new TimerTask() {

            @Override
            public void run() {
                int seconds;
                synchronized (TrayNotificationController.this) {
                    seconds = countdownSeconds;
                    // The counter stops at 0 here; only the command sets it to -1.
                    if (seconds > 0) {
                        countdownSeconds--;
                    }
                }
                // A value of -1 means the command already ran, so the task only cancels itself
                // with no further action.
                if (seconds < 1) {
                    cancel();
                    if (seconds == 0) {
                        if (LoginPassphraseController2.isLoginVisible()) {
                            // With the login visible only the pending command runs, and
                            // completeCancel is not called.
                            statusInformationController.runPendingAction();
                        } else {
                            statusInformationController.completeCancel();
                        }
                    }
                } else {
                    statusInformationController.setPendingAction(seconds, command);
                }
            }
        };
        // Starts at once and repeats every 1000 ms with fixed delay on the shared timer.
        timer.schedule(countdownTask, 0, TimeUnit.SECONDS.toMillis(1));
    }

    private void updateStatus() {
        // Errors take precedence over warnings; with neither, the status is OK and the message
        // text is cleared.
        if (!checks.getMessagesOfLevel(MessageLevel.ERROR).isEmpty()) {
            trayIcon.setStatus(StatusLevel.ERROR);
            trayIcon.setStatusMessage(Messages.getMessage("StatusInformationMessageView.label.errors"));
        } else if (!checks.getMessagesOfLevel(MessageLevel.WARNING).isEmpty()) {
            trayIcon.setStatus(StatusLevel.WARNING);
            trayIcon.setStatusMessage(Messages.getMessage("StatusInformationMessageView.label.warnings"));
        } else {
            trayIcon.setStatus(StatusLevel.OK);
            trayIcon.setStatusMessage("");
        }
    }
}
