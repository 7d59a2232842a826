/*
 * Checked exception bound to the service's LoginDataExpiredException fault, which
 * IdentityServiceClient converts to ExpiredLoginException.
 */
package ch.hin.cs.server.service.identity;

import javax.xml.ws.WebFault;

@WebFault(name = "LoginDataExpiredException", targetNamespace = "http://identity.service.server.cs.hin.ch/")
public class LoginDataExpiredFault extends Exception {
    public LoginDataExpiredFault(String message) {
        super(message);
    }
}
