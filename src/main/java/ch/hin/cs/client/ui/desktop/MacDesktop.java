/*
 * On macOS, opens files with the open command and falls back to the AWT Desktop API when that
 * command fails; browsing is inherited from JavaDesktop.
 */
package ch.hin.cs.client.ui.desktop;

import java.io.File;
import java.util.Optional;

import org.apache.log4j.Logger;

public class MacDesktop extends JavaDesktop {

	private static final Logger logger = Logger.getLogger(MacDesktop.class);

	@Override
	public void open(File file) {
		Optional<Exception> problem = tryCommand("open", file.getAbsolutePath());
		if (problem.isPresent()) {
			logger.warn("Error opening file with `open`. Fallback to Java Desktop API.", problem.get());
			super.open(file);
		}
	}
}
