/*
 * Empty JAXB registry for the hardness package; it declares no factory methods.
 */
package ch.hin.cs.server.service.identity.hardness;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class IdentityObjectFactory {	
				
	public IdentityObjectFactory() {}
					
}
