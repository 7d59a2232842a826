// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.security.random;

import java.security.SecureRandom;

/**
 * Gathers seed bytes through the JDK's SecureRandom.generateSeed.
 */
public class AutoSeedGenerator {

    private final int numBytes;

    public AutoSeedGenerator(final int numBytes) {
        this.numBytes = numBytes;
    }

    public byte[] getSeed() {
        return new SecureRandom().generateSeed(numBytes);
    }
}
