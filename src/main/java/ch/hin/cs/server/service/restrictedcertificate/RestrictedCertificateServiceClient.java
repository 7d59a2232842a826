/*
 * Adapts the JAX-WS port of the restricted certificate service to the RestrictedCertificateService
 * interface, translating wire enums and faults into the application's own types. Every public
 * operation first calls getClient, which builds a fresh port from the bundled WSDL. getClient sets
 * the /restricted/certificate endpoint path and applies the host header, SSL socket factory and
 * handlers inherited from SecureServiceClient. The two status queries turn SystemFault into
 * SystemException and swallow transport failures. The certificate operations map ApplicationFault
 * to ApplicationException and any other exception to SystemException.
 */
package ch.hin.cs.server.service.restrictedcertificate;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.SystemException;
import ch.hin.cs.server.service.SecureServiceClient;
import ch.hin.cs.server.service.SslSocketFactoryProvider;
import ch.hin.cs.server.service.restrictedcertificate.types.RenewReason;

import com.sun.xml.ws.client.ClientTransportException;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Logger;

public class RestrictedCertificateServiceClient extends SecureServiceClient<RestrictedCertificateServiceJAXWSClient> implements RestrictedCertificateService {

	private final static Logger logger = Logger.getLogger(RestrictedCertificateServiceClient.class);

	public RestrictedCertificateServiceClient(String baseUrl, SslSocketFactoryProvider sslSocketFactoryProvider, String clientName) {
		super(baseUrl, sslSocketFactoryProvider, clientName);
	}

	@Override
	public RestrictedCertificateStatus authenticate(String arg0) {
		try {
			// Converts by enum constant name, so the wire CertificateValidityStatus and
			// RestrictedCertificateStatus must share names. An unknown name throws
			// IllegalArgumentException, which neither catch clause handles, and a null result from
			// the port throws NullPointerException on name().
			return RestrictedCertificateStatus.valueOf(getClient().authenticate(arg0).name());
		} catch (SystemFault e) {
			logger.info("Caught a SystemException in authenticate!", e);
			throw new SystemException(
					"Caught a SystemException on the server!",
					e);
		} catch (ClientTransportException e) {
			// The exception is logged at info level and not rethrown, so callers receive neither
			// it nor its cause.
			logger.info("Caught a ClientTransportException in authenticate!", e);
		}
		// transport failures yield no status
		return null;
	}

	@Override
	public RestrictedCertificateStatus getCertificateValidityStatus() {
		try {
			return RestrictedCertificateStatus.valueOf(getClient().getCertificateValidityStatus().name());
		} catch (SystemFault e) {
			logger.info("Caught a SystemException in getCertificateValidityStatus!", e);
			throw new SystemException(
					"Caught a SystemException on the server!",
					e);
		} catch (ClientTransportException e) {
			logger.info("Caught a ClientTransportException in getCertificateValidityStatus!", e);
		}
		// Reached only after a ClientTransportException, so null here means the transport failed,
		// not a status.
		return null;
	}

	/**
	 * Passes the bytes through unchanged in both directions. The last catch also wraps runtime
	 * exceptions, including a SystemException from getClient, so those arrive as a SystemException
	 * nested inside another.
	 */
	public byte[] createCertificate(byte[] arg0) {
		try {
			return getClient().createCertificate(arg0);
		} catch (ApplicationFault e) {
			throw new ApplicationException(e);
		} catch (SystemFault e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	public void activateClientCertificate(String arg0, RevocationReason renewReason) {
		// The reason is converted by constant name outside the try. A null reason
		// (NullPointerException) or a name missing from RenewReason (IllegalArgumentException)
		// therefore escapes without being wrapped.
		RenewReason ncReason = RenewReason.valueOf(renewReason.name());
		try {
			getClient().activateClientCertificate(arg0, ncReason);
		} catch (ApplicationFault e) {
			throw new ApplicationException(e);
		} catch (SystemFault e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	public void revokeTemporaryCertificate(String arg0) {
		try {
			getClient().revokeTemporaryCertificate(arg0);
		} catch (ApplicationFault e) {
			throw new ApplicationException(e);
		} catch (SystemFault e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
	}

	/**
	 * Package-private. Each call builds a new service and a new port, so nothing is cached and no
	 * port is shared between calls.
	 */
	RestrictedCertificateServiceJAXWSClient getClient() {

		logger.info("Creating RestrictedCertificateServiceJAXWSClient");
		RestrictedCertificateWsService wsService = createWsService();
		final RestrictedCertificateServiceJAXWSClient serviceJAXWSClient = wsService.getRestrictedCertificateServicePort();

		// All endpoint, header, SSL and handler settings are applied here, before the port is
		// returned, so every operation above receives a port that is already configured.
		configureEndpoint((BindingProvider) serviceJAXWSClient, "/restricted/certificate");
		applyHostHeader((BindingProvider) serviceJAXWSClient);
		applySslSocketFactory(serviceJAXWSClient);
		applyHandlers((BindingProvider) serviceJAXWSClient);

		logger.info("Returning RestrictedCertificateServiceJAXWSClient " + serviceJAXWSClient);

		return serviceJAXWSClient;
	}

	private RestrictedCertificateWsService createWsService() {
		try {
			QName serviceName = new QName("http://restrictedcertificate.service.server.cs.hin.ch/", "RestrictedCertificateServiceWSService");
			// The WSDL is resolved through getResourceUrl instead of the service class's static
			// lookup, and a malformed URL becomes a SystemException carrying the original message.
			return new RestrictedCertificateWsService(getResourceUrl("wsdl/RestrictedCertificateServiceWSService.wsdl"), serviceName);
		} catch (MalformedURLException e) {
			  throw new SystemException(e.getMessage(), e);
		}
	}
}
