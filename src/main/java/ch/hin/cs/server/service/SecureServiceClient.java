package ch.hin.cs.server.service;

import ch.hin.common.exception.InvalidStateException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * Must be extended by clients of a JAX-WS web service.
 * If a host header is provided, it can be set on the requests.
 */
public abstract class SecureServiceClient<E> {

	private String baseUrl;
	private String hostHeader;
	private SslSocketFactoryProvider sslSocketFactoryProvider;
	
	protected List<SOAPHandler<SOAPMessageContext>> handlers = null;
	
	static {
		// Runs once, when the class is first initialized, so the native library is loaded before
		// any client instance exists.
		NativeLoader.load();
	}
	
	/**
	 * Create an instance.
	 * 
	 * @param baseUrl The base URL of the web service.
	 * @param sslSocketFactoryProvider Provides the SSLSocketFactory which will be used to connect to the provided base url. 
	 */
	public SecureServiceClient(String baseUrl, SslSocketFactoryProvider sslSocketFactoryProvider) {
		// This constructor leaves hostHeader null, so applyHostHeader throws for instances built
		// with it.
		this.baseUrl = baseUrl;
		this.sslSocketFactoryProvider = sslSocketFactoryProvider;
	}
	
	/**
	 * Create an instance.
	 * 
	 * @param baseUrl The base URL of the web service.
	 * @param sslSocketFactoryProvider Provides the SSLSocketFactory which will be used to connect to the provided base url. 
	 * @param hostHeader The host header will be set to this parameter.
	 */
	public SecureServiceClient(String baseUrl, SslSocketFactoryProvider sslSocketFactoryProvider, String hostHeader) {
		this.baseUrl = baseUrl;
		this.sslSocketFactoryProvider = sslSocketFactoryProvider;
		this.hostHeader = hostHeader;
	}

	/**
	 * The provider is asked again on every call. A missing provider fails here with a clear
	 * message instead of a NullPointerException later.
	 */
	protected SSLSocketFactory getSslSocketFactory() {
		if(sslSocketFactoryProvider == null)
			throw new InvalidStateException("The SSLSocketFactory is 'null'. Use the constructor taking the SSLSocketFactory, and provide a SSLSocketFactory which is not 'null'!");
		
		return sslSocketFactoryProvider.createSslSocketFactory();
	}
	
	protected void applySslSocketFactory(E service) {
		SSLSocketFactory sslSocketFactory = getSslSocketFactory();
		
		// will apply SSLSocketFactory in JAX-WS RequestContext
		Map<String, Object> requestContext = ((BindingProvider)service).getRequestContext();
		// This key is specific to the JAX-WS reference implementation. The cast throws
		// ClassCastException if the service is not a BindingProvider.
		requestContext.put("com.sun.xml.ws.transport.https.client.SSLSocketFactory", sslSocketFactory);
	}
	
	protected String getBaseUrl() {
		return baseUrl;
	}
	
	protected URL getResourceUrl(String url) throws MalformedURLException {
		// Resolves the path from the root of the system class path. It returns null when the
		// resource is absent.
		return ClassLoader.getSystemResource(url);
	}
	
	/**
	 * Usable only on instances built with the host header constructor; otherwise it throws.
	 */
	protected void applyHostHeader(BindingProvider bindingProvider) {
		if(hostHeader == null)
			throw new InvalidStateException("Host header is null. Use the constructor taking the host header, and provide a host header which is not null!");
    	
		// put in a Host header
    	Map<String, List<String>> headers = new HashMap<String, List<String>>();
    	headers.put("Host", Collections.singletonList(hostHeader));
    	// Replaces any header map already present in the request context instead of merging with
    	// it.
    	bindingProvider.getRequestContext().put("javax.xml.ws.http.request.headers", headers);
	}
	
	protected void configureEndpoint(BindingProvider bindingProvider, String path) {
		Map<String, Object> requestContext = bindingProvider.getRequestContext();
        // The path is appended as is, so the base URL must not end with the separator the path
        // starts with. Timeouts are in milliseconds: 10000 ms is 10 s and 180000 ms is 180 s.
        requestContext.put("javax.xml.ws.service.endpoint.address", getBaseUrl() + path);
        //10 seconds connect timeout
       	requestContext.put("com.sun.xml.ws.connect.timeout", 10000);
       	//180 seconds request timeout
       	requestContext.put("com.sun.xml.ws.request.timeout", 180000);
	}
	
	// appends the configured handlers to the binding's handler chain
	protected void applyHandlers(BindingProvider bindingProvider) {
		// A null list means no handlers were set, and the binding's chain is left untouched.
		if (handlers != null) {
			Binding binding = bindingProvider.getBinding();
			List<Handler> handlerChain = binding.getHandlerChain();
			for (SOAPHandler<SOAPMessageContext> handler : handlers)
				handlerChain.add(handler);
			// The changed list is written back because the binding takes chain changes through
			// setHandlerChain. Calling this twice on the same port adds each handler twice.
			binding.setHandlerChain(handlerChain);
		}
	}
	
	/**
	 * Keeps the given list itself, so later changes to it reach every client configured
	 * afterwards.
	 */
	public void setHandlers(List<SOAPHandler<SOAPMessageContext>> handlers) {
		this.handlers = handlers;
	}
}
