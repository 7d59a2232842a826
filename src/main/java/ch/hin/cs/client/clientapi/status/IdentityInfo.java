/*
 * Holds identity values as plain strings for JAXB field serialization. Instances come either from
 * JAXB through the no-argument constructor or from a CoverCardInfo through the copying
 * constructor.
 */
package ch.hin.cs.client.clientapi.status;

import ch.hin.cs.client.covercard.CoverCardInfo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class IdentityInfo {
    private String loginName;
    private String identityName;
    private String status;
    private String serialNumber;
    private String issuer;
    private String validFrom;
    private String validUntil;

    public IdentityInfo() {
        // required by JAXB
    }

    /**
     * Copies each cover card value into one field: last name into loginName, first name into
     * identityName, the gender constant's name into status, AVS number into serialNumber,
     * associate name into issuer, insurer number into validFrom and birth date into validUntil. A
     * null gender makes this constructor throw NullPointerException, because name() is called on
     * it.
     */
    public IdentityInfo(CoverCardInfo coverCardInfo) {
        this.loginName    = coverCardInfo.getLastName();
        this.identityName = coverCardInfo.getFirstName();
        this.status       = coverCardInfo.getGender().name();
        this.serialNumber = coverCardInfo.getAvsNumber();
        this.issuer       = coverCardInfo.getAssociateName();
        this.validFrom    = coverCardInfo.getInsurerNumber();
        this.validUntil   = coverCardInfo.getBirthDate();
    }

    public String getLoginName()    { return loginName; }
    public void setLoginName(String v)    { this.loginName = v; }
    public String getIdentityName() { return identityName; }
    public void setIdentityName(String v) { this.identityName = v; }
    public String getStatus()       { return status; }
    public void setStatus(String v)       { this.status = v; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String v) { this.serialNumber = v; }
    public String getIssuer()       { return issuer; }
    public void setIssuer(String v)       { this.issuer = v; }
    public String getValidFrom()    { return validFrom; }
    public void setValidFrom(String v)    { this.validFrom = v; }
    public String getValidUntil()   { return validUntil; }
    public void setValidUntil(String v)   { this.validUntil = v; }
}
