/*
 * Creates JAX-WS Service objects for the identity service and hands out typed ports from them. The
 * WSDL resource is looked up once, when the class loads. If it is missing, an exception is stored
 * and thrown only by the no-argument constructor. The two-argument constructor accepts any WSDL
 * URL and service name, as IdentityServiceClient uses it.
 */
package ch.hin.cs.server.service.identity;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;
import javax.xml.ws.WebServiceException;

@WebServiceClient(name = "IdentityServiceWSService",
        targetNamespace = "http://identity.service.server.cs.hin.ch/",
        wsdlLocation = "wsdl/IdentityServiceWSService.wsdl")
public class IdentityServiceLocator extends Service {

    /**
     * These two fields are set together in the static block, and at most one of them is non-null.
     */
    private static final URL wsdlUrl;
    private static final WebServiceException wsdlException;
    private final static QName serviceQName = new QName("http://identity.service.server.cs.hin.ch/", "IdentityServiceWSService");

    static {
        // A relative resource name resolves against this class's package directory, so the WSDL
        // must sit under ch/hin/cs/server/service/identity/wsdl on the classpath.
        wsdlUrl = IdentityServiceLocator.class.getResource("wsdl/IdentityServiceWSService.wsdl");
        WebServiceException e = null;
        if (wsdlUrl == null) {
            e = new WebServiceException("Cannot find 'wsdl/IdentityServiceWSService.wsdl' wsdl. Place the resource correctly in the classpath.");
        }
        wsdlException = e;
    }

    public IdentityServiceLocator() {
        // resolveWsdlUrl runs before the superclass constructor, so a missing WSDL throws before
        // any Service is built.
        super(resolveWsdlUrl(), serviceQName);
    }

    public IdentityServiceLocator(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    /**
     * @return returns IdentityServiceJAXWSClient
     */
    @WebEndpoint(name = "IdentityServiceWSPort")
    public IdentityServiceJAXWSClient getIdentityServicePort() {
        // The port QName must match the port name in the WSDL, and the returned proxy is typed to
        // IdentityServiceJAXWSClient.
        return super.getPort(new QName("http://identity.service.server.cs.hin.ch/", "IdentityServiceWSPort"), IdentityServiceJAXWSClient.class);
    }

    private static URL resolveWsdlUrl() {
        if (wsdlException != null) {
            throw wsdlException;
        }
        return wsdlUrl;
    }
}
