/*
 * Exposes key material as a byte array.
 */
package ch.hin.cs.client.security;

public interface KeyData {

    byte[] getKeyBytes();
}
