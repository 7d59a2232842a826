package ch.hin.cs.client.security;

public final class PassphraseUtil {

	/**
	 * Rejects null instead of ignoring it. An empty array is a no-op.
	 */
	public static void clearPassphrase(char[] passphrase) {
		if (passphrase == null) {
			throw new IllegalArgumentException("The passphrase must not be null");
		} else {
			for (int i = 0; i < passphrase.length; i++) {
				passphrase[i] = 0; // overwrite the chars to clear the passphrase
			}
		}
	}
}
