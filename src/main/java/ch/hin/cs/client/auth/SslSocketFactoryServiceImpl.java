/*
 * Adapts the client's socket factory provider to the server-side provider interface, so that an
 * authentication failure while obtaining a factory surfaces as an unchecked NotificationException
 * that keeps the cause.
 */
package ch.hin.cs.client.auth;

import ch.hin.common.exception.NotificationException;

import javax.net.ssl.SSLSocketFactory;

public class SslSocketFactoryServiceImpl implements ch.hin.cs.server.service.SslSocketFactoryProvider {

	private SslSocketFactoryProvider sslSocketFactoryProvider;
	
	/**
	 * The provider must not be null.
	 */
	public SslSocketFactoryServiceImpl(SslSocketFactoryProvider sslSocketFactoryProvider) {
		
		if(sslSocketFactoryProvider == null) {
			throw new IllegalArgumentException("The SSLSocketFactoryProvider must not be 'null'!");
		}
		this.sslSocketFactoryProvider = sslSocketFactoryProvider;
	}
	
	@Override
	public SSLSocketFactory createSslSocketFactory() {
		
		try {
			// Each call asks the wrapped provider again, because no factory is kept in this class.
			return sslSocketFactoryProvider.getSslSocketFactory();	
		} catch(AuthenticationException e) {
			throw new NotificationException("Could not create SSLSocketFactory", e);
		}
	}

}
