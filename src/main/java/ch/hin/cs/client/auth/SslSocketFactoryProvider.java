/*
 * Supplies an SSL socket factory or throws an AuthenticationException.
 */
package ch.hin.cs.client.auth;

import javax.net.ssl.SSLSocketFactory;

public interface SslSocketFactoryProvider {

	SSLSocketFactory getSslSocketFactory() throws AuthenticationException;
	
}
