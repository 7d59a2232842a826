package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.widgets.WindowFrameView;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Top-level window of the client (main frame or dialog). Closing it disposes the window, so
 * listeners receive windowClosed.
 */
public abstract class BaseWindow extends WindowFrameView {

    private final Window window;

    protected BaseWindow(Window window) {
        super(window);
        this.window = window;
        if (window instanceof JFrame) {
            ((JFrame) window).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        } else if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        }
    }

    public Window getWindow() {
        return window;
    }

    /**
     * Returns true while the window is not showing, i.e. before it is shown and after it was
     * closed. Callers build a new window then.
     */
    public boolean isClosed() {
        return isHidden();
    }
}
