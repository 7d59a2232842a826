/*
 * Opens URIs and files on Linux by passing their string form to external opener commands instead
 * of the AWT Desktop API.
 */
package ch.hin.cs.client.ui.desktop;

import java.io.File;
import java.net.URI;
import java.util.Optional;

public class LinuxDesktop extends AbstractDesktop {

	@Override
	public void browse(URI uri) throws DesktopException {
		openWithLinuxTools(uri == null ? null : uri.toString());
	}

	@Override
	public void open(File file) throws DesktopException {
		openWithLinuxTools(file == null ? null : file.getAbsolutePath());
	}

	private void openWithLinuxTools(final String file) throws DesktopException {
		if (file == null) {
			throw new DesktopException("file must not be null");
		}

		// @formatter:off
		Optional<Exception> problem =
				tryCommand("kde-open", file)
				.flatMap(o -> tryCommand("gnome-open", file))
				.flatMap(o -> tryCommand("xdg-open", file));
		// Each flatMap runs the next command only when the previous one failed. The chain
		// therefore stops at the first success, and problem holds only the error from xdg-open.
		if (problem.isPresent()) {
			throw new DesktopException("Could not open file '" + file + "' using kde-open, gnome-open or xdg-open.",
					problem.get());
		}
		// @formatter:on
	}
}
