/*
 * Carries the card identifier and, when cover card data could be read, an identity block,
 * serialized as XML from its fields through JAXB.
 */
package ch.hin.cs.client.clientapi.status;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CardStatusResponse {
    private String cardId;
    /**
     * Stays null when no cover card data was available, so the element is then absent from the
     * XML.
     */
    private IdentityInfo identity;

    public String getCardId() { return cardId; }
    public void setCardId(String v) { this.cardId = v; }
    public IdentityInfo getIdentity() { return identity; }
    public void setIdentity(IdentityInfo v) { this.identity = v; }
}
