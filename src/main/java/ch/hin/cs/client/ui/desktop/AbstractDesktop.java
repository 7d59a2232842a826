package ch.hin.cs.client.ui.desktop;

import ch.hin.cs.client.proxy.command.CommandRunner;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

public abstract class AbstractDesktop implements DesktopOpener {

	@Override
	public void browse(String uri) throws DesktopException {
		if (uri == null) {
			throw new DesktopException("The URL string to browse must not be 'null'!");
		}
		try {
			// Malformed strings are wrapped so callers only handle DesktopException.
			browse(new URI(uri));
		} catch (URISyntaxException e) {
			throw new DesktopException(MessageFormat.format("{0} is not a valid URL.", uri), e);
		}
	}

	/**
	 * Returns empty on success and the exception otherwise, so calls can be chained with
	 * Optional.flatMap as fallbacks. The separate first parameter forces at least one argument.
	 */
	static Optional<Exception> tryCommand(String command, String first, final String... rest) {
		try {
			List<String> cmdarray = new ArrayList<String>();
			cmdarray.add(command);
			cmdarray.add(first);
			cmdarray.addAll(Arrays.asList(rest));
			CommandRunner.run(cmdarray);
			return Optional.empty();
		} catch (Exception e) {
			return Optional.of(e);
		}
	}
}
