/*
 * Supplies random bytes, as many as the caller requests.
 */
package ch.hin.cs.client.security;

public interface RandomSource {
    byte[] generateRandomBytes(int size);
}
