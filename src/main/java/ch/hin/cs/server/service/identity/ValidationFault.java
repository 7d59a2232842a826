/*
 * Checked exception bound to the service's ValidationException fault, which IdentityServiceClient
 * converts to ValidationFailedException.
 */
package ch.hin.cs.server.service.identity;

import javax.xml.ws.WebFault;

@WebFault(name = "ValidationException", targetNamespace = "http://identity.service.server.cs.hin.ch/")
public class ValidationFault extends Exception {
    public ValidationFault(String message) {
        super(message);
    }
}
