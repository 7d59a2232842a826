/*
 * Checked exception bound to the identity service's SystemException fault, which
 * IdentityServiceClient rethrows as SystemException.
 */
package ch.hin.cs.server.service.identity;

import javax.xml.ws.WebFault;

@WebFault(name = "SystemException", targetNamespace = "http://identity.service.server.cs.hin.ch/")
public class SystemFault extends Exception {
    public SystemFault(String message) {
        super(message);
    }
}
