/*
 * Checked exception that JAX-WS maps to the ApplicationException fault element of the restricted
 * certificate service namespace.
 */
package ch.hin.cs.server.service.restrictedcertificate;

import javax.xml.ws.WebFault;

@WebFault(
		name = "ApplicationException",
		targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/")
public class ApplicationFault extends Exception {
	public ApplicationFault(String message) {
		super(message);
	}
}
