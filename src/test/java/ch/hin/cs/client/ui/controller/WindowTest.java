package ch.hin.cs.client.ui.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.ContentPanel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

/**
 * Opens the wizard dialog and the main window on a display (CI runs it under xvfb-run).
 */
class WindowTest {

    @BeforeAll
    static void display() {
        assumeTrue(System.getenv("DISPLAY") != null, "no display");
        System.setProperty("java.awt.headless", "false");
    }

    @Test
    void dialogRunsItsStepsAndClosesAfterTheLast() throws Exception {
        DialogWindow dialog = new DialogWindow(null, "Test");
        ImportIdentityMessageController first = dialog.addController(new ImportIdentityMessageController(
                "ExportIdentityAction.TitleFinished", "ExportIdentityAction.MessageFinished", new String[] { "a" }, dialog.getPanel()));
        ImportIdentityMessageController last = dialog.addController(new ImportIdentityMessageController(
                "ExportIdentityAction.TitleFinished", "ExportIdentityAction.MessageFinished", new String[] { "b" }, dialog.getPanel()));
        SwingUtilities.invokeAndWait(dialog::show);
        SwingUtilities.invokeAndWait(() -> {
            assertTrue(first.getPage().getComponent().isShowing());
            assertTrue(DialogWindow.hasOpenDialogs());
            ((JDialog) dialog.getWindow()).getRootPane().getDefaultButton().doClick();
            assertFalse(first.getPage().getComponent().isShowing());
            assertTrue(last.getPage().getComponent().isShowing());
            ((JDialog) dialog.getWindow()).getRootPane().getDefaultButton().doClick();
        });
        assertFalse(dialog.getWindow().isDisplayable());
        assertFalse(DialogWindow.hasOpenDialogs());
    }

    @Test
    void frameShowsTheNavigatedViewAndClosesOnCancel() throws Exception {
        FrameWindow frame = new FrameWindow("Test");
        ImportIdentityMessageController view = new ImportIdentityMessageController(
                "ExportIdentityAction.TitleFinished", "ExportIdentityAction.MessageFinished", new String[] { "a" }, frame.getHost());
        frame.addViewWithTitle(view, "Titel");
        assertTrue(frame.isClosed());
        SwingUtilities.invokeAndWait(() -> frame.getNavigator().navigate(ImportIdentityMessageController.class));
        assertFalse(frame.isClosed());
        assertTrue(view.getPage().getComponent().isShowing());
        SwingUtilities.invokeAndWait(view::completeCancel);
        assertTrue(frame.isClosed());
        assertFalse(frame.getWindow().isDisplayable());
    }

    /** A footer that is already showing lays out the buttons of the next step it is given. */
    @Test
    void shownFooterLaysOutTheNextButtons() throws Exception {
        JFrame frame = new JFrame();
        ContentPanel footer = new ContentPanel();
        ButtonAction next = new ButtonAction(new ValidatedButton("Fertigstellen"));
        SwingUtilities.invokeAndWait(() -> {
            footer.accept(new ButtonAction(new ValidatedButton("Weiter")));
            frame.add(footer);
            frame.pack();
            frame.setVisible(true);
        });
        SwingUtilities.invokeAndWait(() -> footer.accept(next));
        SwingUtilities.invokeAndWait(() -> assertTrue(next.getComponent().getWidth() > 0));
        frame.dispose();
    }
}
