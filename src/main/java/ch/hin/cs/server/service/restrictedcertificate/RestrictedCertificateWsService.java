/*
 * JAX-WS Service subclass that locates the restricted certificate WSDL and hands out typed ports.
 * The static block looks up the WSDL once, when the class loads. If the file is missing, it stores
 * a WebServiceException instead of failing. The no-argument constructor rethrows that stored
 * exception. The two-argument constructor, used by RestrictedCertificateServiceClient, skips this
 * lookup entirely.
 */
package ch.hin.cs.server.service.restrictedcertificate;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "RestrictedCertificateServiceWSService", targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/", wsdlLocation = "wsdl/RestrictedCertificateServiceWSService.wsdl")
public class RestrictedCertificateWsService
    extends Service
{

    private final static URL wsdlLocation;
    private final static WebServiceException serviceException;
    private final static QName serviceQName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "RestrictedCertificateServiceWSService");

    static {
        // Class.getResource with a relative name resolves against this class's package, so the
        // file must sit under the restrictedcertificate package path.
        wsdlLocation = RestrictedCertificateWsService.class.getResource("wsdl/RestrictedCertificateServiceWSService.wsdl");
        WebServiceException e = null;
        if (wsdlLocation == null) {
            e = new WebServiceException("Cannot find 'wsdl/RestrictedCertificateServiceWSService.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        serviceException = e;
    }

    public RestrictedCertificateWsService() {
        super(__getWsdlLocation(), serviceQName);
    }

    public RestrictedCertificateWsService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "RestrictedCertificateServiceWSPort")
    public RestrictedCertificateServiceJAXWSClient getRestrictedCertificateServicePort() {
        // The port QName has to name a port in the WSDL. getPort then returns a proxy that
        // implements the endpoint interface.
        return super.getPort(new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "RestrictedCertificateServiceWSPort"), RestrictedCertificateServiceJAXWSClient.class);
    }

    /**
     * Throws the exception stored at class load, so a missing WSDL fails at construction rather
     * than at the first call.
     */
    private static URL __getWsdlLocation() {
        if (serviceException!= null) {
            throw serviceException;
        }
        return wsdlLocation;
    }

}
