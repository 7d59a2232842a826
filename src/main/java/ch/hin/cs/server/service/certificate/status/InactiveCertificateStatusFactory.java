/*
 * Empty JAXB registry for the status package, with no factory methods.
 */
package ch.hin.cs.server.service.certificate.status;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class InactiveCertificateStatusFactory {
}
