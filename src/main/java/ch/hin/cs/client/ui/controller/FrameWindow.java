package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.views.SectionPanel;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.ContainerPanelView;
import ch.hin.cs.client.ui.widgets.SingleStepWizard;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.StepNavigator;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Main window: the task view on the left, the page of the selected view with its title on the
 * right and the page's buttons in the footer. One page is shown at a time; the window closes when
 * the page completes.
 */
public class FrameWindow extends BaseWindow {

    private static final Logger logger = Logger.getLogger(FrameWindow.class);

    private final SectionPanel layout;
    private final WizardHost host;
    private final SingleStepWizard wizard;
    private final Map<Class<?>, AbstractStep<?>> views = new HashMap<>();
    private final Map<Class<?>, String> titles = new HashMap<>();

    public FrameWindow(String title) {
        this(createFrame(title), new SectionPanel("", false));
    }

    private FrameWindow(JFrame frame, SectionPanel layout) {
        super(frame);
        this.layout = layout;
        frame.getContentPane().add(layout.getComponent());
        host = new ContainerPanelView(layout.getBodyPanel());
        wizard = new SingleStepWizard(this);
        wizard.setStepListener(layout);
    }

    private static JFrame createFrame(String title) {
        JFrame frame = new JFrame(title);
        SwingHelper.setAppIcons(frame);
        // as in SwingHelper.createDialog: panels without a background of their own show white
        frame.setBackground(Theme.whiteColor);
        frame.getContentPane().setBackground(null);
        return frame;
    }

    /**
     * Shows the step's page in the left column.
     */
    public void setTaskView(AbstractStep<?> taskView) {
        taskView.setContainer(new ContainerPanelView(layout.getDetailPanel()));
        taskView.show();
    }

    /**
     * Registers a view; the navigator shows it by its class, with the title above the page.
     */
    public void addViewWithTitle(AbstractStep<?> view, String title) {
        views.put(view.getClass(), view);
        titles.put(view.getClass(), title);
    }

    /**
     * The host the views show their pages in.
     */
    public WizardHost getHost() {
        return host;
    }

    public StepNavigator getNavigator() {
        return new StepNavigator() {
            @Override
            public void navigate(Class<? extends Step> step) {
                showView(step);
            }
        };
    }

    /**
     * Replaces the current page by the view of the given class and shows the window if it is
     * hidden.
     */
    private void showView(Class<? extends Step> viewClass) {
        AbstractStep<?> view = views.get(viewClass);
        if (view == null) {
            logger.warn("No view registered for " + viewClass.getName());
            return;
        }
        layout.setDescription(titles.get(viewClass));
        if (wizard.getCurrentStep() == null) {
            wizard.setCurrentStep(view);
            wizard.enter();
        } else if (wizard.getCurrentStep() != view) {
            wizard.goTo(view);
        }
        if (isHidden()) {
            wizard.leave();
        }
    }
}
