/*
 * Describes the certificate SOAP service as a JAX-WS endpoint interface. Code never implements it
 * directly: CertificateServiceWSService.getCertificateServicePort returns a proxy. The JAX-WS
 * runtime packs each call's arguments into the request wrapper class named in @RequestWrapper,
 * sends it, and unpacks the return value from the matching @ResponseWrapper class. Parameters go
 * on the wire as elements arg0, arg1 and arg2 with an empty namespace. Renaming a Java parameter
 * is therefore harmless, but reordering parameters changes which value fills which element. The
 * two void operations carry no @WebResult. A SOAP fault whose action matches a @FaultAction is
 * rethrown as ApplicationCertificateException or SystemCertificateException.
 */
package ch.hin.cs.server.service.certificate;

import ch.hin.cs.server.service.certificate.status.InactiveCertificateStatus;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.ws.Action;
import javax.xml.ws.FaultAction;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

@WebService(name = "CertificateServiceWS", targetNamespace = "http://certificate.service.server.cs.example/")
@XmlSeeAlso({
    // Lists the two JAXB factories, so every type they create joins the JAXB context used for
    // these messages. This includes the InactiveCertificateStatus values returned by two
    // operations. A type reachable only through a factory left out here may be unknown to the
    // binding.
    ch.hin.cs.server.service.certificate.messages.CertificateMessageFactory.class,
    ch.hin.cs.server.service.certificate.status.InactiveCertificateStatusFactory.class
})
public interface CertificateServiceJAXWSClient {


    /**
     * 
     * @param hinId
     * @param password
     * @return
     *     returns byte[]
     * @throws ApplicationCertificateException
     * @throws SystemCertificateException
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "createCertificate", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.CreateCertificate")
    @ResponseWrapper(localName = "createCertificateResponse", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.CreateCertificateResponse")
    @Action(input = "http://certificate.service.server.cs.example/CertificateServiceWS/createCertificateRequest", output = "http://certificate.service.server.cs.example/CertificateServiceWS/createCertificateResponse", fault = {
        @FaultAction(className = ApplicationCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/createCertificate/Fault/ApplicationException"),
        @FaultAction(className = SystemCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/createCertificate/Fault/SystemException")
    })
    byte[] createCertificate(
        @WebParam(name = "arg0", targetNamespace = "")
        String hinId,
        @WebParam(name = "arg1", targetNamespace = "")
        String password,
        @WebParam(name = "arg2", targetNamespace = "")
        byte[] certificateRequest)
        throws ApplicationCertificateException, SystemCertificateException
    ;

    /**
     * 
     * @param hinId
     * @param password
     * @return
     *     returns ch.hin.cs.server.service.certificate.status.InactiveCertificateStatus
     * @throws ApplicationCertificateException
     * @throws SystemCertificateException
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getInactiveCertificateStatus", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.GetInactiveCertificateStatus")
    @ResponseWrapper(localName = "getInactiveCertificateStatusResponse", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.GetInactiveCertificateStatusResponse")
    @Action(input = "http://certificate.service.server.cs.example/CertificateServiceWS/getInactiveCertificateStatusRequest", output = "http://certificate.service.server.cs.example/CertificateServiceWS/getInactiveCertificateStatusResponse", fault = {
        @FaultAction(className = SystemCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/getInactiveCertificateStatus/Fault/SystemException"),
        @FaultAction(className = ApplicationCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/getInactiveCertificateStatus/Fault/ApplicationException")
    })
    InactiveCertificateStatus getInactiveCertificateStatus(
        @WebParam(name = "arg0", targetNamespace = "")
        String hinId,
        @WebParam(name = "arg1", targetNamespace = "")
        String password)
        throws ApplicationCertificateException, SystemCertificateException
    ;

    /**
     * 
     * @param hinId
     * @param password
     * @param certificateFilename
     * @throws ApplicationCertificateException
     * @throws SystemCertificateException
     */
    @WebMethod
    @RequestWrapper(localName = "activateClientCertificate", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.ActivateClientCertificate")
    @ResponseWrapper(localName = "activateClientCertificateResponse", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.ActivateClientCertificateResponse")
    @Action(input = "http://certificate.service.server.cs.example/CertificateServiceWS/activateClientCertificateRequest", output = "http://certificate.service.server.cs.example/CertificateServiceWS/activateClientCertificateResponse", fault = {
        @FaultAction(className = ApplicationCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/activateClientCertificate/Fault/ApplicationException"),
        @FaultAction(className = SystemCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/activateClientCertificate/Fault/SystemException")
    })
    void activateClientCertificate(
        @WebParam(name = "arg0", targetNamespace = "")
        String hinId,
        @WebParam(name = "arg1", targetNamespace = "")
        String password,
        @WebParam(name = "arg2", targetNamespace = "")
        String certificateFilename)
        throws ApplicationCertificateException, SystemCertificateException
    ;

    /**
     * 
     * @param hinId
     * @param password
     * @param certificateFilename
     * @throws ApplicationCertificateException
     * @throws SystemCertificateException
     */
    @WebMethod
    @RequestWrapper(localName = "revokeTemporaryCertificate", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.RevokeTemporaryCertificate")
    @ResponseWrapper(localName = "revokeTemporaryCertificateResponse", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.RevokeTemporaryCertificateResponse")
    @Action(input = "http://certificate.service.server.cs.example/CertificateServiceWS/revokeTemporaryCertificateRequest", output = "http://certificate.service.server.cs.example/CertificateServiceWS/revokeTemporaryCertificateResponse", fault = {
        @FaultAction(className = ApplicationCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/revokeTemporaryCertificate/Fault/ApplicationException"),
        @FaultAction(className = SystemCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/revokeTemporaryCertificate/Fault/SystemException")
    })
    void revokeTemporaryCertificate(
        @WebParam(name = "arg0", targetNamespace = "")
        String hinId,
        @WebParam(name = "arg1", targetNamespace = "")
        String password,
        @WebParam(name = "arg2", targetNamespace = "")
        String certificateFilename)
        throws ApplicationCertificateException, SystemCertificateException
    ;

  
    /**
     * 
     * @param hinId
     * @param secret
     * @param certificateFilename
     * @return
     *     returns ch.hin.cs.server.service.certificate.status.InactiveCertificateStatus
     * @throws ApplicationCertificateException
     * @throws SystemCertificateException
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "authenticateInactiveCertificate", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.AuthenticateInactiveCertificate")
    @ResponseWrapper(localName = "authenticateInactiveCertificateResponse", targetNamespace = "http://certificate.service.server.cs.example/", className = "ch.hin.cs.server.service.certificate.jaxws.generated.AuthenticateInactiveCertificateResponse")
    @Action(input = "http://certificate.service.server.cs.example/CertificateServiceWS/authenticateInactiveCertificateRequest", output = "http://certificate.service.server.cs.example/CertificateServiceWS/authenticateInactiveCertificateResponse", fault = {
        @FaultAction(className = ApplicationCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/authenticateInactiveCertificate/Fault/ApplicationException"),
        @FaultAction(className = SystemCertificateException.class, value = "http://certificate.service.server.cs.example/CertificateServiceWS/authenticateInactiveCertificate/Fault/SystemException")
    })
    InactiveCertificateStatus authenticateInactiveCertificate(
        @WebParam(name = "arg0", targetNamespace = "")
        String hinId,
        @WebParam(name = "arg1", targetNamespace = "")
        String secret,
        @WebParam(name = "arg2", targetNamespace = "")
        String certificateFilename)
        throws ApplicationCertificateException, SystemCertificateException
    ;

}
