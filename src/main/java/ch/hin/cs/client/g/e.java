package ch.hin.cs.client.g;

import java.security.NoSuchAlgorithmException;

import javax.smartcardio.TerminalFactory;

import jnasmartcardio.Smartcardio;

/**
 * The PC/SC card reader that MacPlatform loads by name: the reader of {@link f} over the system's
 * PC/SC library reached through JNA (jnasmartcardio) instead of the JDK's own PC/SC provider.
 */
public class e extends f {

	public e() throws NoSuchAlgorithmException {
		super(TerminalFactory.getInstance("PC/SC", null, new Smartcardio()));
	}
}
