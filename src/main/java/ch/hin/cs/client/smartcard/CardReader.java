/*
 * Reader contract: SmartcardManager checks isReady once, then loops on readIccsn.
 */
package ch.hin.cs.client.smartcard;

public interface CardReader {
    boolean isReady();

    /**
     * Blocking.
     */
    String readIccsn() throws Exception;
}
