/*
 * Hosts wizard steps in the content pane of a Swing window and controls that window: showWindow
 * packs it, centers it relative to its owner and makes it visible, and close disposes it. The
 * window must be a RootPaneContainer such as a JFrame or JDialog; any other window makes the
 * constructors throw ApplicationRuntimeException.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.ui.support.SwingHelper;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;

import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class WindowFrameView extends ContainerPanelView implements WizardWindow {

	private static final Logger logger = Logger.getLogger(WindowFrameView.class);
	private Window owner;
	private Window window;

	public WindowFrameView(Window window) {
		super(contentPane(window));

		this.window = window;
		// The window's own owner may be null, and setLocationRelativeTo then centers the window on
		// the screen; the two-argument constructor lets the caller choose the window to center on
		// instead.
		owner = window.getOwner();
	}

	public WindowFrameView(Window owner, Window window) {
		super(contentPane(window));

		this.window = window;
		this.owner = owner;
	}

	private static Container contentPane(Window window) {
		if (window instanceof RootPaneContainer) {
			return ((RootPaneContainer) window).getContentPane();
		} else {
			throw new ApplicationRuntimeException("Content Pane not found");
		}
	}

	@Override
	public void close() {
		window.dispose();
	}

	public boolean isHidden() {
		return !window.isShowing();
	}

	@Override
	public void showWindow() {
		super.showWindow();

		// pack gives the window its content's preferred size before it is positioned, so the
		// centering uses the final size.
		window.pack();
		window.setLocationRelativeTo(owner);

		// dialogs are made visible on a later cycle of the event dispatch thread
		if (window instanceof Dialog) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					window.setVisible(true);
				}
			});

		} else {
			window.setVisible(true);
		}

	}

	public void setResizable(boolean flag) {
		// Only Frame and Dialog windows are supported; any other type throws
		// ApplicationRuntimeException.
		if (window instanceof Frame) {
			((Frame) window).setResizable(flag);
		} else if (window instanceof Dialog) {
			((Dialog) window).setResizable(flag);
		} else {
			throw new ApplicationRuntimeException("Unknown window type");
		}
	}

	public void setPreferredSize(int width, int height) {
		window.setPreferredSize(new Dimension(width, height));
	}

	public void setMinimumSize(int width, int height) {

		window.setMinimumSize(new Dimension(width, height));
	}

	public void setBorderless(boolean borderless) {
		SwingHelper.showWindowLater(window, borderless);
	}

}
