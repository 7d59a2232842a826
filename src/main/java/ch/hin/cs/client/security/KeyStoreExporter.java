/*
 * Copies an identity's keystore into a fresh temporary directory under a .pfx name and passes that
 * copy to a DesktopOpener, so the stored file itself is never opened.
 */
package ch.hin.cs.client.security;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class KeyStoreExporter {

	public static void openKeyStore(Identity identity, DesktopOpener opener) throws DesktopException, IOException {
		opener.open(copyToTempFile(identity.getKeyStorePath()));
	}

	private static File copyToTempFile(String fileToOpen) throws IOException {
		if (fileToOpen == null) {
			throw new IOException("Keystore path must not be null");
		}

		String fileToOpenPath = Paths.get(fileToOpen).getFileName().toString();
		// The extension is appended, not substituted: "/ids/user.p12" becomes "user.p12.pfx".
		String fileToOpenWithExtension = fileToOpenPath + ".pfx";

		// A new directory for each call means repeated exports never collide on the copy's file
		// name.
		Path tempDir = Files.createTempDirectory("hin-client-id");
		Path tempFile = tempDir.resolve(fileToOpenWithExtension);
		Files.copy(Paths.get(fileToOpen), tempFile);
		// The copy is registered for deletion when the JVM exits.
		tempFile.toFile().deleteOnExit();

		return tempFile.toFile();
	}
}
