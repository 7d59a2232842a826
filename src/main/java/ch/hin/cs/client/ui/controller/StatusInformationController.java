/*
 * Drives the status page that lists the messages gathered by the client checks. It reads error
 * messages from the CheckRunner, picks the most important action among them by class priority, and
 * on cancel turns it into a command through the MessageActionFactory. It also holds one pending
 * command, set by an outside countdown, which runs on OK and when the step is disposed. OK also
 * starts a new check run on the given Executor instead of the calling thread.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.check.PrimaryMessageAction;
import ch.hin.cs.client.check.CertificateMessageAction;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.IdentityMessageAction;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageAction;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.ui.views.MessageActionFactory;
import ch.hin.cs.client.ui.views.StatusInformationView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

/**
 * A controller for the status information view, which presents all the status messages collected by the
 * internal client checks.
 */
public class StatusInformationController extends AbstractStep<StatusInformationView> {

    private static final Logger logger = Logger.getLogger(StatusInformationController.class);
    private CheckRunner checks;
    private MessageActionFactory statusActionLinkFactory;
    private Executor executor;
    /**
     * Holds the last command given to setPendingAction and stays set afterwards; runPendingAction
     * executes it each time it is called.
     */
    private Command pendingAction;

    /**
     * Creates a new StatusInformationController.
     * 
     * @param wizardHost
     *            The WizardHost.
     * @param checks
     *            The HIN CS client internal checks.
     * @param statusActionLinkFactory
     *            A MessageActionFactory.
     * @param executor
     *            Used to run the checks.
     */
    public StatusInformationController(WizardHost wizardHost, CheckRunner checks,
            MessageActionFactory statusActionLinkFactory, Executor executor) {
        super(wizardHost);

        // Dependencies are checked and stored before the view is built, because the view is
        // created from the same checks and factory.
        initDependencies(checks, statusActionLinkFactory, executor);

        // The view is set here rather than passed to super, since it needs the validated
        // dependencies first.
        this.page = new StatusInformationView(checks, statusActionLinkFactory);
        this.page.getActionController().addListener(this);
    }

    @Override
    public void enter() {
        super.enter();
        // Each entry clears any countdown, and the button label reflects whether an actionable
        // error exists at that moment.
        page.clearCountdown();
        page.updateButtonLabel(hasError());
    }

    @Override
    public void dispose() {
        // The pending command runs before the step is torn down.
        runPendingAction();
        super.dispose();
    }

    /**
     * Enables all actions which can be taken from the status information screen.
     */
    public void enableActions() {
        getPage().showCheckState(hasError());
        // Called when a check run finishes, after both buttons were disabled for the length of the
        // run.
        setButtonsEnabled(true);
    }

    /**
     * Enables or disables the buttons of this status information view.
     */
    public void setButtonsEnabled(boolean enabled) {
        ((DualButtonAction) getPage().getActionController()).getDefaultButton().setEnabled(enabled);
        ((DualButtonAction) getPage().getActionController()).getSecondButton().setEnabled(
                enabled);
    }

    @Override
    public void completeCancel() {
        // Closes the step, then runs the highest-priority error action, if any, which opens the
        // window again on its page.
        super.completeCancel();

        executeMessageAction();
    }

    @Override
    public void completeOk() {
        // Runs the pending command first, then starts a new check run on the executor so the
        // caller does not wait for it. Unlike completeCancel, this does not call the superclass
        // completion.
        runPendingAction();
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                checks.runChecks(true);
            }
        });
    }

    private void executeMessageAction() {
        MessageAction action = findErrorAction();
        if (action != null) {
            logger.info("Executing MessageAction " + action);
            // The action is converted to a command by the factory and executed right away.
            statusActionLinkFactory.toCommand(action).execute();
        }
    }

    private MessageAction findErrorAction() {
        // Only ERROR-level messages are considered; warnings never supply an action here.
        List<Message> errorMessages = checks.getMessagesOfLevel(MessageLevel.ERROR);
        // Priority order: a primary action wins over an identity action, which wins over a
        // certificate action; actions of any other class are ignored.
        return findAction(errorMessages, PrimaryMessageAction.class,
                IdentityMessageAction.class, CertificateMessageAction.class);
    }

    private MessageAction findAction(List<Message> errorMessages,
            Class<? extends MessageAction>... preferredOrder) {
        Map<Class<? extends MessageAction>, MessageAction> actions =
                mapActions(errorMessages);
        for (Class<? extends MessageAction> c : preferredOrder) {
            // Example: error actions of the certificate and identity classes give the identity
            // action, because IdentityMessageAction comes earlier in preferredOrder.
            if (actions.containsKey(c)) {
                return actions.get(c);
            }
        }
        // Returned when no error message carries an action of a preferred class, which includes an
        // empty list.
        return null;
    }

    private Map<Class<? extends MessageAction>, MessageAction> mapActions(
            List<Message> errorMessages) {
        Map<Class<? extends MessageAction>, MessageAction> actions =
                new HashMap<Class<? extends MessageAction>, MessageAction>();
        for (Message m : errorMessages) {
            if (m.getAction() != null) {
                // Keyed by the exact runtime class, so a subclass of a preferred class does not
                // match, and when several messages carry the same class the one latest in the list
                // wins.
                actions.put(m.getAction().getClass(), m.getAction());
            }
        }
        return actions;
    }

    private void initDependencies(CheckRunner checks,
            MessageActionFactory statusActionLinkFactory,
            Executor executor) {
        if (checks == null) {
            throw new IllegalArgumentException("The Checks must not be 'null'!");
        }

        if (statusActionLinkFactory == null) {
            throw new IllegalArgumentException("The StatusInformationActionLinkFactory must not be 'null'!");
        }

        if (executor == null) {
            throw new IllegalArgumentException("The Executor must not be 'null'!");
        }

        this.checks = checks;
        this.statusActionLinkFactory = statusActionLinkFactory;
        this.executor = executor;
    }

    /**
     * Sets a pending action
     * 
     * @param seconds
     *            the time remaining
     * @param pendingAction
     *            the action
     */
    public void setPendingAction(int seconds, Command pendingAction) {
        this.pendingAction = pendingAction;
        // Called on every countdown tick with the same command and a falling number of seconds.
        page.showCountdown(seconds, pendingAction);
    }

    /**
     * refreshes the controller information
     */
    public void refresh() {
        page.clearCountdown();
    }

    /**
     * runs the pending action, if set
     */
    public void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.execute();
        }
    }

    private boolean hasError() {
        // True only when an error carries an action of one of the three preferred classes; an
        // error message without such an action does not count.
        return (findErrorAction()) != null;
    }
}
