/*
 * Opens URIs and files through the AWT Desktop API. It first checks that the platform supports the
 * needed action, and wraps any failure in a DesktopException that keeps the original cause. The
 * inherited String overload of browse parses its argument into a URI and ends up here.
 */
package ch.hin.cs.client.ui.desktop;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.text.MessageFormat;

import lombok.SneakyThrows;

public class JavaDesktop extends AbstractDesktop {

	@Override
	public void browse(URI uri) throws DesktopException {
		if (uri == null) {
			throw new DesktopException("The URI to browse must not be 'null'!");
		}
		checkSupported(Desktop.Action.BROWSE);

		try {
			Desktop.getDesktop().browse(uri);
		} catch (Exception e) {
			throw new DesktopException(MessageFormat.format("Unable to browse the website for the URI {0}.", uri
					.toString()), e);
		}
	}

	/**
	 * SneakyThrows lets the checked DesktopException escape although the signature declares none,
	 * so callers holding this type are not forced to catch it.
	 */
	@Override
	@SneakyThrows
	public void open(File file) {
		if (file == null) {
			throw new DesktopException("The file to open must not be 'null'!");
		}
		checkSupported(Desktop.Action.OPEN);

		try {
			Desktop.getDesktop().open(file);
		} catch (Exception e) {
			throw new DesktopException(MessageFormat.format("Unable to open the file {0}.", file.toString()), e);
		}
	}

	private void checkSupported(Desktop.Action op) throws DesktopException {
		if (!Desktop.isDesktopSupported()) {
			throw new DesktopException("Desktop is not supported!");
		}
		if (!Desktop.getDesktop().isSupported(op)) {
			throw new DesktopException(MessageFormat.format("The Desktop doesn''t support the {0} action!", op));
		}
	}

}
