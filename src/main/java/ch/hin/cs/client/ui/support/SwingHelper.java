package ch.hin.cs.client.ui.support;

import ch.hin.common.exception.ApplicationRuntimeException;
import ch.hin.cs.client.ui.views.GridStackPanel;
import ch.hin.cs.client.ui.widgets.ListPanel;
import ch.hin.cs.client.ui.widgets.fields.CompactPanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.HoverBalloonTip;
import ch.hin.cs.client.ui.window.MacWindowHelper;
import ch.hin.cs.client.ui.window.WindowsWindowHelper;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;
import net.java.balloontip.utils.ToolTipUtils;

import org.apache.log4j.Logger;

/**
 * Static Swing helpers; the private constructor prevents instantiation.
 */
public final class SwingHelper {
    private static final Logger LOG = Logger.getLogger(SwingHelper.class);

    private SwingHelper() {}

    /**
     * Applies the native system look and feel on the event dispatch thread.
     */
    public static void setSystemLookAndFeel() {
        try {
            // invokeAndWait blocks the caller until the look and feel is set, and throws an Error
            // if called from the event dispatch thread itself. A failure is only logged, and the
            // current look and feel stays in place.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                    } catch (ClassNotFoundException e) {
                        LOG.error("ClassNotFoundException while setting System Look and Feel", e);
                    } catch (InstantiationException e) {
                        LOG.error("InstantiationException while setting System Look and Feel", e);
                    } catch (IllegalAccessException e) {
                        LOG.error("IllegalAccessException while setting System Look and Feel", e);
                    } catch (UnsupportedLookAndFeelException e) {
                        LOG.error("UnsupportedLookAndFeelException while setting System Look and Feel", e);
                    }
                }
            });
        } catch (InterruptedException e) {
            LOG.error("InterruptedException while setting System Look and Feel", e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            LOG.error("InvocationTargetException while setting System Look and Feel", e);
        }
    }

    /**
     * Sets the theme's foreground color on the component and clears its background.
     *
     * @param component The component to be altered.
     */
    public static void applyForeground(JComponent component) {
        // The theme colour set here can be overridden by the caller afterwards.
        component.setForeground(Theme.blackColor);
        // With a null background, Swing reports the parent's background for this component.
        component.setBackground(null);
    }

    /**
     * Sets the icons to be displayed for the window.
     * If the setIconImages method is available it is called by reflection,
     * otherwise a single icon is set with setIconImage.
     *
     * @param window the window for which the icons should be set.
     */
    public static void setAppIcons(Frame window) {
        // A null window is ignored.
        if (window == null) {
            return;
        }

        // Look up the setIconImages method using reflection.
        Method setIconImages;
        try {
            // The method is looked up by reflection, so a runtime whose Window lacks setIconImages
            // falls back to the single 16-pixel icon.
            setIconImages = Window.class.getMethod("setIconImages", List.class);
        } catch (NoSuchMethodException e) {
            setIconImages = null;
        }

        if (setIconImages != null) {
            setIconImagesReflective(window, setIconImages);
        } else {
            // Fall back to the single icon setter
            setSingleAppIcon(window);
        }
    }

    /**
     * Set the icon on the given window by calling the setIconImage method on the window.
     *
     * @param window the window on which the icon should be set
     */
    private static void setSingleAppIcon(Frame window) {
        // If the resource is missing, the window's existing icon is left unchanged.
        Image iconImage = loadImage("images/icons/icon_application_ok_16.png");
        if (iconImage != null) {
            window.setIconImage(iconImage);
        }
    }

    /**
     * Set the icons on the given window by calling the given
     * setIconImages method reflectively on the window.
     *
     * @param window   the window on which the icons should be set
     * @param setIcons the method setIconImages
     */
    private static void setIconImagesReflective(Frame window, Method setIcons) {
        List<Image> icons = new ArrayList<Image>();
        // Each of the three sizes is added only if its resource exists, so the list may hold zero
        // to three images.
        addLoadedImage(icons, "images/icons/icon_application_ok_16.png");
        addLoadedImage(icons, "images/icons/icon_application_ok_32.png");
        addLoadedImage(icons, "images/icons/icon_application_ok_64.png");

        // Nothing is invoked when none of the resources exists; invocation failures are only
        // logged.
        if (!icons.isEmpty()) {
            try {
                setIcons.invoke(window, icons);
            } catch (InvocationTargetException e) {
                LOG.error(e);
            } catch (IllegalAccessException e) {
                LOG.error(e);
            }
        }
    }

    /**
     * Helper method to create an icon with the specified name.
     *
     * @param name The name of the icon to be loaded.
     * @return the icon with the specified name, or null if it was not found.
     */
    public static Icon loadIcon(String name) {
        Image image = loadImage(name);
        if (image != null) {
            return new ImageIcon(image);
        }
        return null;
    }

    /**
     * Helper method to create an image with the specified name.
     *
     * @param name The name of the image to be loaded.
     * @return the image with the specified name, or null if it was not found.
     */
    private static Image loadImage(String name) {
        // The name is resolved through the system class loader, so it is a classpath path without
        // a leading slash.
        final URL url = ClassLoader.getSystemResource(name);
        if (url == null) {
            return null;
        }

        // Toolkit.createImage may load the image lazily, so it need not be fully loaded when it is
        // returned.
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    /**
     * Helper method to add the specified image to a list, only if the image is not null.
     *
     * @param images where to store the loaded image
     * @param name   the image to load
     */
    private static void addLoadedImage(List<Image> images, String name) {
        final Image image = loadImage(name);
        if (image != null) {
            images.add(image);
        }
    }

    /**
     * The title is required. The owner may be null, a Frame or a Dialog; any other Window type is
     * rejected.
     */
    public static JDialog createDialog(Window owner, String title) {
        if (title == null) {
            throw new IllegalArgumentException("The title is missing!");
        }

        JDialog dlg;
        if (owner == null) {
            dlg = new JDialog();
            dlg.setTitle(title);
        } else if (owner instanceof Frame) {
            dlg = new JDialog((Frame) owner, title);
        } else if (owner instanceof Dialog) {
            dlg = new JDialog((Dialog) owner, title);
        } else {
            throw new ApplicationRuntimeException("Unknown window type!");
        }

        dlg.setBackground(Theme.whiteColor);
        dlg.getContentPane().setBackground(null);
        return dlg;
    }

    public static CompactPanel createPanel() {
        // A null name leaves the component name unset.
        return createNamedPanel(null);
    }

    public static CompactPanel createNamedPanel(String name) {
        CompactPanel comp = new CompactPanel();
        if (name != null) {
            comp.setName(name);
        }
        applyForeground(comp);
        return comp;
    }

    public static GridStackPanel createGridPanel() {
        GridStackPanel comp = new GridStackPanel();
        applyForeground(comp);
        return comp;
    }

    public static ListPanel createListPanel() {
        ListPanel comp = new ListPanel();
        applyForeground(comp);
        return comp;
    }

    /**
     * Creates a hidden balloon tip attached to the given component.
     *
     * @param parent The component.
     * @param text   The message to be shown in the tip box.
     * @return the BalloonTip to be shown.
     */
    public static BalloonTip createBalloonTip(JComponent parent, String text) {
        return createStyledBalloonTip(parent, text, Theme.peachColor, Theme.redColor, false);
    }

    public static BalloonTip createStyledBalloonTip(JComponent parent, String text, Color backgroundColor, Color borderColor, boolean asToolTip) {
        // Rounded corners with an arc width and height of 5.
        RoundedBalloonStyle style = new RoundedBalloonStyle(5, 5, backgroundColor, borderColor);
        BalloonTip balloonTip = new HoverBalloonTip(parent, text, style, BalloonTip.Orientation.LEFT_BELOW, BalloonTip.AttachLocation.ALIGNED, 15, 10, false);
        balloonTip.setPadding(0);
        // The tip is created hidden; the caller decides when to show it.
        balloonTip.setVisible(false);

        if (asToolTip) {
            // As a tooltip, the balloon appears after 500 ms and hides after 5000 ms.
            ToolTipUtils.balloonToToolTip(balloonTip, 500, 5000);
        }

        return balloonTip;
    }

    public static LinkLabel createLinkLabel(String text) {
        return createLinkLabel(text, null);
    }

    public static LinkLabel createLinkLabel(String text, Icon icon) {
        LinkLabel label = new LinkLabel(text, icon);
        applyForeground(label);
        // applyForeground is called first for the cleared background; its black foreground is
        // replaced here by orange.
        label.setForeground(Theme.orangeColor);
        label.setFont(Theme.captionFont);
        return label;
    }

    public static LinkLabel createNamedStyledLabel(String text, Icon icon, String name) {
        LinkLabel label = new LinkLabel(text, icon);
        // name may be null, which clears the component name.
        label.setName(name);
        applyForeground(label);
        label.setForeground(Theme.darkSlateColor);
        label.setHoverColor(Theme.darkSlateColor);
        label.setFont(Theme.captionFont);
        return label;
    }

    public static void showWindowLater(Window window, boolean alwaysOnTop) {
        // Always deferred with invokeLater, even on the event dispatch thread, so the window is
        // shown after the current event has finished.
        SwingUtilities.invokeLater(new WindowShower(window, alwaysOnTop));
    }

    private static class WindowShower implements Runnable {
        private final Window window;
        private final boolean alwaysOnTop;

        public WindowShower(Window window, boolean alwaysOnTop) {
            super();
            this.window = window;
            this.alwaysOnTop = alwaysOnTop;
        }

        @Override
        public void run() {
            // The window is shown and raised first; the platform helpers and the always-on-top
            // flag are applied after that, in this order.
            window.setVisible(true);
            window.toFront();
            window.repaint();

            MacWindowHelper.launchHelper();
            WindowsWindowHelper.applyToWindow(window);
            window.setAlwaysOnTop(alwaysOnTop);
        }
    }

    public static void runOnEdt(Runnable runnable) {
        // Runs synchronously on the event dispatch thread and asynchronously otherwise, so callers
        // cannot rely on completion when this returns.
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }
}
