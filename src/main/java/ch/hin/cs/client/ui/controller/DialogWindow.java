package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.views.LogoPanel;
import ch.hin.cs.client.ui.widgets.ContainerPanelView;
import ch.hin.cs.client.ui.widgets.MultiStepWizard;
import ch.hin.cs.client.ui.widgets.SingleStepWizard;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;

/**
 * Wizard dialog: the logo on the left, the current step in the centre and its buttons in the
 * footer. The steps run one after the other; the dialog closes after the last step or on cancel.
 */
public class DialogWindow extends BaseWindow {

    /** Dialogs shown and not yet closed. */
    private static final List<DialogWindow> openDialogs = new ArrayList<>();

    private final LogoPanel layout = new LogoPanel();
    private final WizardHost panel = new ContainerPanelView(layout.getContentPanel());
    private final List<Step> steps = new ArrayList<>();

    /**
     * @param parent
     *            the window the dialog belongs to, may be null.
     * @param title
     *            the title of the dialog.
     */
    public DialogWindow(BaseWindow parent, String title) {
        this(parent, title, false);
    }

    /**
     * @param modal
     *            true to block the other windows while the dialog is shown.
     */
    public DialogWindow(BaseWindow parent, String title, boolean modal) {
        super(SwingHelper.createDialog(parent == null ? null : parent.getWindow(), title));
        JDialog dialog = (JDialog) getWindow();
        dialog.setModal(modal);
        dialog.getContentPane().add(layout.getComponent());
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                openDialogs.remove(DialogWindow.this);
            }
        });
    }

    /**
     * Appends a step; the same step may be added more than once.
     */
    public <T extends Step> T addController(T step) {
        steps.add(step);
        return step;
    }

    /**
     * The host the steps of this dialog show their pages in.
     */
    public WizardHost getPanel() {
        return panel;
    }

    /**
     * Enters the first step and shows the dialog.
     */
    public void show() {
        SingleStepWizard wizard = new SingleStepWizard(this);
        wizard.setCurrentStep(new MultiStepWizard(panel, steps.toArray(new Step[steps.size()])));
        wizard.setStepListener(layout);
        openDialogs.add(this);
        wizard.show();
    }

    @Override
    public void close() {
        openDialogs.remove(this);
        super.close();
    }

    public static boolean hasOpenDialogs() {
        return !openDialogs.isEmpty();
    }
}
