// Stands in for the IAIK crypto library (not available here); hands the work on to BouncyCastle and the JDK.
package iaik.security.random;

import java.security.SecureRandom;

/**
 * Source of the default random generator: the JDK's SecureRandom.
 */
public final class SecRandom {

    private SecRandom() {
    }

    public static SecureRandom getDefault() {
        return new SecureRandom();
    }
}
