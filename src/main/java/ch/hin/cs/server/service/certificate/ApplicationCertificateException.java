/*
 * Checked exception for the certificate service's ApplicationException SOAP fault, carrying only a
 * message.
 */
package ch.hin.cs.server.service.certificate;

import javax.xml.ws.WebFault;

@WebFault(name = "ApplicationException", targetNamespace = "http://certificate.service.server.cs.example/")
public class ApplicationCertificateException extends Exception {
    public ApplicationCertificateException(String message) {
        super(message);
    }
}
