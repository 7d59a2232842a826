/*
 * Holds the qualified XML names of the certificate web service's elements as private constants in
 * a class marked as a JAXB registry, and declares no factory methods. Each request name has a
 * matching name with a "Response" suffix: activateClientCertificate,
 * authenticateInactiveCertificate, createCertificate, revokeTemporaryCertificate and
 * getInactiveCertificateStatus. Two further names cover the service's ApplicationException and
 * SystemException faults.
 */
package ch.hin.cs.server.service.certificate.messages;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class CertificateMessageFactory {
    /**
     * Every name down to SystemException shares the service namespace, which must match the
     * namespace the service uses on the wire, trailing slash included.
     */
    private static final javax.xml.namespace.QName _ActivateClientCertificate_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "activateClientCertificate");
    private static final javax.xml.namespace.QName _AuthenticateInactiveCertificateResponse_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "authenticateInactiveCertificateResponse");
    private static final javax.xml.namespace.QName _CreateCertificateResponse_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "createCertificateResponse");
    private static final javax.xml.namespace.QName _RevokeTemporaryCertificateResponse_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "revokeTemporaryCertificateResponse");
    private static final javax.xml.namespace.QName _GetInactiveCertificateStatusResponse_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "getInactiveCertificateStatusResponse");
    private static final javax.xml.namespace.QName _RevokeTemporaryCertificate_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "revokeTemporaryCertificate");
    /**
     * The fault names start with an upper-case letter, unlike the operation names, and must stay
     * spelled exactly so to match the fault elements.
     */
    private static final javax.xml.namespace.QName _ApplicationException_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "ApplicationException");
    private static final javax.xml.namespace.QName _ActivateClientCertificateResponse_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "activateClientCertificateResponse");
    private static final javax.xml.namespace.QName _AuthenticateInactiveCertificate_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "authenticateInactiveCertificate");
    private static final javax.xml.namespace.QName _GetInactiveCertificateStatus_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "getInactiveCertificateStatus");
    private static final javax.xml.namespace.QName _CreateCertificate_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "createCertificate");
    private static final javax.xml.namespace.QName _SystemException_QNAME
            = new javax.xml.namespace.QName("http://certificate.service.server.cs.hin.ch/", "SystemException");
    /**
     * An empty namespace gives an unqualified element name, as used for child elements such as the
     * "return" value and the "arg2" parameter.
     */
    private static final QName _Return_QNAME
            = new QName("", "return");
    private static final QName _Arg2_QNAME
            = new QName("", "arg2");
}
