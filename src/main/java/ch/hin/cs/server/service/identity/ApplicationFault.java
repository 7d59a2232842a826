/*
 * Checked exception that JAX-WS binds to the identity service's ApplicationException fault. It
 * carries only a message.
 */
package ch.hin.cs.server.service.identity;

import javax.xml.ws.WebFault;

@WebFault(name = "ApplicationException", targetNamespace = "http://identity.service.server.cs.hin.ch/")
public class ApplicationFault extends Exception {
    public ApplicationFault(String message) {
        super(message);
    }
}
