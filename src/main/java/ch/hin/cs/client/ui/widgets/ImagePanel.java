/*
 * Loads an image from the classpath and paints it unscaled at the top-left corner. The panel's
 * preferred, minimum, maximum and current sizes are all pinned to the image's pixel size so
 * layouts never stretch or shrink it.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.common.exception.ApplicationRuntimeException;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * Draws an image.
 */
@SuppressWarnings("serial")
public class ImagePanel extends JPanel {
    private Image image;
    private String path;

    public ImagePanel(String resourcePath) {
	this.path = resourcePath;
	loadImage(resourcePath);
    }

    public final void loadImage(String resourcePath) {
	// Class.getResource resolves a path without a leading slash relative to this class's package.
	URL url = ImagePanel.class.getResource(resourcePath);
	if (url == null) {
	    throw new ApplicationRuntimeException("Image not found: "
		    + resourcePath);
	}
	image = new ImageIcon(url).getImage();
	// ImageIcon waits for the image to load, so width and height are known here.
	Dimension size = new Dimension(image.getWidth(null),
		image.getHeight(null));
	setPreferredSize(size);
	setMinimumSize(size);
	setMaximumSize(size);
	setSize(size);
	setLayout(null);

	repaint();
    }

    @Override
    public void paint(Graphics g) {
	g.drawImage(image, 0, 0, null);
	// The observer repaints whenever more image data arrives, for example the next frame of an
	// animation.
	g.drawImage(image, 0, 0, new ImageObserver() {
	    @Override
	    public boolean imageUpdate(Image img, int infoflags, int x, int y,
		    int width, int height) {
		repaint();
		return true;
	    }
	});
    }
}
