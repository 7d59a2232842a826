/*
 * On Windows, opens files through rundll32 with the url.dll FileProtocolHandler entry. It falls
 * back to the AWT Desktop API if that command fails, and browsing is inherited from JavaDesktop.
 */
package ch.hin.cs.client.ui.desktop;

import java.io.File;
import java.util.Optional;

import org.apache.log4j.Logger;

public class WindowsDesktop extends JavaDesktop {

	private static Logger logger = Logger.getLogger(WindowsDesktop.class);

	@Override
	public void open(File file) {
		Optional<Exception> problem = tryCommand("rundll32", "url.dll,FileProtocolHandler", file.getAbsolutePath());
		if (problem.isPresent()) {
			logger.warn("Error opening file with explorer. Fallback to Java Desktop API.", problem.get());
			super.open(file);
		}
	}
}
