/*
 * JAXB-bound enumeration of the two identity hardness levels, serialized as the idHardnessCode XML
 * type.
 */
package ch.hin.cs.server.service.identity.hardness;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "idHardnessCode", namespace = "http://ch.hin.cs.server.service.identity")
@XmlEnum
public enum IdHardnessCode {

	BASIC,
	PLUS

}
