package ch.hin.cs.client.application.tools;

import ch.hin.cs.client.security.CryptoPolicy;

/**
 * Small tool to inform you whether the JRE supports strong cryptography, i.e.
 * key sizes of more than 128 bit.
 *
 */
public class StrongCryptoCheckTool {
    private StrongCryptoCheckTool() {}

    /**
     * Prints a single line to standard output, chosen only by
     * CryptoPolicy.isStrongCryptoAvailable().
     */
    public static void main(String[] args) {
        // NOT LOCALIZABLE TOOL
        if (CryptoPolicy.isStrongCryptoAvailable()) {
            System.out
                .println("STRONG cryptography, key sizes of more than 128 bit are supported");
        } else {
            System.out.println("WEAK cryptography, limited key size available");
        }
    }
}
