/*
 * Pairs one service namespace with the local names of each operation's request and response
 * elements and its two fault elements, plus the two unqualified element names arg0 and return;
 * JAXB scans the class because of XmlRegistry.
 */
package ch.hin.cs.server.service.restrictedcertificate.operations;

import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB registry holding the qualified names of the restricted certificate
 * service's request, response and fault elements.
 */
@XmlRegistry
public class ServiceQNames {

    /**
     * Each response name is its request name plus the suffix Response, as with createCertificate
     * and createCertificateResponse, and all of these share the same namespace URI.
     */
    private final static QName revokeTemporaryCertificateQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "revokeTemporaryCertificate");
    private final static QName createCertificateResponseQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "createCertificateResponse");
    private final static QName getCertificateValidityStatusQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "getCertificateValidityStatus");
    private final static QName revokeTemporaryCertificateResponseQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "revokeTemporaryCertificateResponse");
    private final static QName activateClientCertificateQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "activateClientCertificate");
    private final static QName activateClientCertificateResponseQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "activateClientCertificateResponse");
    /**
     * Fault element names begin with an upper-case letter, unlike the operation element names.
     */
    private final static QName applicationExceptionQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "ApplicationException");
    private final static QName authenticateQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "authenticate");
    private final static QName systemExceptionQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "SystemException");
    private final static QName getCertificateValidityStatusResponseQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "getCertificateValidityStatusResponse");
    private final static QName createCertificateQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "createCertificate");
    private final static QName authenticateResponseQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "authenticateResponse");

    /**
     * An empty namespace URI leaves arg0 and return unqualified, so they match child elements
     * written without any namespace.
     */
    private final static QName arg0QName = new QName("","arg0");
    private final static QName returnQName = new QName("","return");

}
