/*
 * Lists the outcomes reported for an inactive certificate, bound by JAXB to an XML enumeration.
 */
package ch.hin.cs.server.service.certificate.status;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "inactiveCertificateStatus", namespace = "http://ch.hin.cs.server.service.certificate")
@XmlEnum
public enum InactiveCertificateStatus {
    VALID_EXISTS,
    EXPIRED_EXISTS,
    EXPIRED,
    NOT_VALID_YET,
    USER_INACTIVE,
    HIN_CLIENT_INACTIVE;
}
