package ch.hin.cs.server.service.restrictedcertificate.types;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * JAXB registry for the ch.hin.cs.server.service.restrictedcertificate.types
 * package. It declares no factory methods.
 */
@XmlRegistry
public class ObjectFactory {

}
