/*
 * Creates the SSLSocketFactory that SecureServiceClient puts into a port's request context.
 */
package ch.hin.cs.server.service;

import javax.net.ssl.SSLSocketFactory;

public interface SslSocketFactoryProvider {
	public SSLSocketFactory createSslSocketFactory();
}
