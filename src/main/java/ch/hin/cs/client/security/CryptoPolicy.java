package ch.hin.cs.client.security;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;

/**
 * Determine whether the system running the application has strong cryptography.
 *
 */
public class CryptoPolicy {

    private static final Logger logger = Logger.getLogger(CryptoPolicy.class);

    private CryptoPolicy() {

    }

    /**
     * Determine whether the JVM this is run on has strong cryptography, judged by the maximum allowed AES key length.
     *
     * @return true if strong crypto is available
     */
    public static boolean isStrongCryptoAvailable() {
        boolean strong = false;

        try {
            final int maxKeyLength = Cipher.getMaxAllowedKeyLength("AES/CBC/PKCS5Padding");
            if (maxKeyLength == Integer.MAX_VALUE) {
                // Unlimited cryptography enabled
                strong = true;
            }
            else {
                // Limited policies report 128, which gives false, while a 256-bit limit gives
                // true.
                strong = maxKeyLength > 128;
            }
        } catch (NoSuchAlgorithmException e) {
            // An unknown transformation is logged and reported as weak, not thrown.
            logger.error("Strong cryptography test failed, treating as weak cryptography", e);

        }
        return strong;
    }

}
