/*
 * Checked exception bound to the service's LoginDataAlreadyUsedException fault, which
 * IdentityServiceClient converts to AlreadyUsedLoginException.
 */
package ch.hin.cs.server.service.identity;

import javax.xml.ws.WebFault;

@WebFault(name = "LoginDataAlreadyUsedException", targetNamespace = "http://identity.service.server.cs.hin.ch/")
public class LoginDataAlreadyUsedFault extends Exception {
    public LoginDataAlreadyUsedFault(String message) {
        super(message);
    }
}
