/*
 * Wraps a JAX-WS Service for the certificate port. A static block looks up the WSDL once, at class
 * load. The no-argument constructor uses that WSDL or throws the stored lookup failure, and
 * getCertificateServicePort returns the typed port proxy.
 */
package ch.hin.cs.server.service.certificate;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "CertificateServiceWSService", targetNamespace = "http://certificate.service.server.cs.example/", wsdlLocation = "wsdl/CertificateServiceWSService.wsdl")
public class CertificateServiceWSService
    extends Service
{

	private final static URL wsdlUrl;
	private final static WebServiceException wsdlException;
	/**WDSL service name*/
    private final static QName SERVICE_QNAME = new QName("http://certificate.service.server.cs.example/", "CertificateServiceWSService");
    
    static {
        // A missing WSDL is stored as an exception instead of thrown. Class loading still
        // succeeds, so the constructor that takes an explicit URL stays usable.
        URL url = null;
        WebServiceException e = null;
        // Class.getResource resolves this relative path against this class's package, not the
        // classpath root used by ClassLoader.getSystemResource.
        url = CertificateServiceWSService.class.getResource("wsdl/CertificateServiceWSService.wsdl");
        if (url == null) {
            e = new WebServiceException("Cannot find 'wsdl/CertificateServiceWSService.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        wsdlUrl = url;
        wsdlException = e;
    }

    public CertificateServiceWSService() {
        super(resolveWsdlUrl(), SERVICE_QNAME);
    }

    public CertificateServiceWSService(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * 
     * @return
     *     returns CertificateServiceJAXWSClient
     */
    @WebEndpoint(name = "CertificateServiceWSPort")
    public CertificateServiceJAXWSClient getCertificateServicePort() {
        // The namespace and port name must match a port in the WSDL.
        return super.getPort(new QName("http://certificate.service.server.cs.example/", "CertificateServiceWSPort"), CertificateServiceJAXWSClient.class);
    }

    private static URL resolveWsdlUrl() {
        if (wsdlException != null) {
            throw wsdlException;
        }
        return wsdlUrl;
    }
}
