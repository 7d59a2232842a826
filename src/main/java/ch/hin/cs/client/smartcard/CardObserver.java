package ch.hin.cs.client.smartcard;

import ch.hin.cs.client.covercard.CoverCardInfo;

/**
 * SmartcardManager calls both methods on the AWT event thread. onCoverCardData fires only if the
 * card is still current when its data arrives, so it may never fire for a card.
 */
public interface CardObserver {
    /**
     * Triggered when the ICCSN is read.
     * 
     * The ICCSN is retrieved instantly at the card plug in, but the Covercard data is fetched asynchronously.
     * 
     * @param iccsn The ICCSN read from the card.
     */
    void onIccsnChanged(String iccsn);
    
    /**
     * Triggered when the CoverCard data associated with the current ICCSN is received.
     * @param cardInfo The Covercard data.
     * @param iccsn The associated ICCSN.
     */
    void onCoverCardData(CoverCardInfo cardInfo, String iccsn);

}
