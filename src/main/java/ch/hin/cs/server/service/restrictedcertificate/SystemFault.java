/*
 * Checked exception that JAX-WS maps to the service's SystemException fault element; it carries
 * only a message.
 */
package ch.hin.cs.server.service.restrictedcertificate;

import javax.xml.ws.WebFault;

@WebFault(
		name = "SystemException",
		targetNamespace = "http://restrictedcertificate.service.server.cs.hin.ch/")
public class SystemFault extends Exception {
	public SystemFault(String message) {
		super(message);
	}
}
