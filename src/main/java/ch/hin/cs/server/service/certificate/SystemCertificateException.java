/*
 * Checked exception for the certificate service's SystemException SOAP fault, carrying only a
 * message.
 */
package ch.hin.cs.server.service.certificate;

import javax.xml.ws.WebFault;

@WebFault(name = "SystemException", targetNamespace = "http://certificate.service.server.cs.example/")
public class SystemCertificateException extends Exception {  
    public SystemCertificateException(String message) {
        super(message);
    }
}
