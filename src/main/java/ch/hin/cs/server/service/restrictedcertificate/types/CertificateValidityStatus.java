/*
 * Lists the validity states a certificate can have, bound to the XML type
 * certificateValidityStatus.
 */
package ch.hin.cs.server.service.restrictedcertificate.types;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "certificateValidityStatus", namespace = "http://ch.hin.cs.server.service.restrictedcertificate")
@XmlEnum
public enum CertificateValidityStatus {

    /**
     * With no XmlEnumValue, each constant's name is its XML value.
     */
    VALID,
    WILL_EXPIRE,
    WILL_EXPIRE_SOON,
    EXPIRED,
    INVALID,
    USER_INACTIVE,
    HIN_CLIENT_INACTIVE,

}
