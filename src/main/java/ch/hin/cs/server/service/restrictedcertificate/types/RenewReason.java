/*
 * Lists reasons for renewing a certificate; each constant's name is its XML value in type
 * renewReason.
 */
package ch.hin.cs.server.service.restrictedcertificate.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "renewReason", namespace = "http://ch.hin.cs.server.service.restrictedcertificate")
@XmlEnum
public enum RenewReason {

    AFFILIATION_CHANGED,
    CERTIFICATE_EXPIRATION,
    KEY_COMPROMISE,

}
