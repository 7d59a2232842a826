package ch.hin.cs.server.service.certificate;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.SystemException;
import ch.hin.cs.server.service.SecureServiceClient;
import ch.hin.cs.server.service.SslSocketFactoryProvider;
import ch.hin.iam.commons.hashcode.HashCodeGenerator;
import ch.hin.iam.commons.hashcode.Sha256HashCodeGenerator;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

/**
 * Client to access the certificate web service.
 */
public class CertificateServiceClient extends SecureServiceClient<CertificateServiceJAXWSClient> implements CertificateService {
	
	/**
	 * Static, so one generator is shared by all instances and threads.
	 */
	private static HashCodeGenerator hashCodeGenerator = new Sha256HashCodeGenerator();
	
	/**
	 * Create an instance.
	 * 
	 * @param baseUrl The base URL of the web service.
	 * @param sslSocketFactoryProvider Provides the SSLSocketFactory which will be used to connect to the provided base url. 
	 */
	public CertificateServiceClient(String baseUrl, SslSocketFactoryProvider sslSocketFactoryProvider) {
		super(baseUrl, sslSocketFactoryProvider);
	}

    
	public void activateClientCertificate2(String hinId, String password, String certificateFilename) {
    	try {
    		// The server receives the hash of hinId and password, not the password itself.
    		createClient().activateClientCertificate(hinId, computeHash(hinId, password), certificateFilename);
		} catch (ApplicationCertificateException e) {
			throw new ApplicationException(e);
		} catch (SystemCertificateException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			// Any other exception becomes a SystemException, including runtime errors from the
			// transport such as WebServiceException.
			throw new SystemException(e);
		}
    }
	
	@Override
	public CertificateState authenticateInactiveCertificate2(String hinId, String secret, String clientCertificateFilename) {
    	try {
			// Converts between the two status enums by constant name. A name missing here, or a
			// null response, throws, and the catch below turns that into a SystemException.
			return CertificateState.valueOf(createClient().authenticateInactiveCertificate(hinId, secret, clientCertificateFilename).name());
		} catch (ApplicationCertificateException e) {
			throw new ApplicationException(e);
		} catch (SystemCertificateException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
    }
	

	public byte[] createCertificate2(String hinId, String password, byte[] certificateRequest) {
    	try {
    		// Sends the hashed password, as activate and revoke do.
    		return createClient().createCertificate(hinId, computeHash(hinId, password), certificateRequest);
		} catch (ApplicationCertificateException e) {
			throw new ApplicationException(e);
		} catch (SystemCertificateException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
    }

	@Override
	public CertificateState getInactiveCertificateStatus2(String hinId, String password) {
    	try {
			// The password is sent as given, without hashing.
			return CertificateState.valueOf(createClient().getInactiveCertificateStatus(hinId, password).name());
		} catch (ApplicationCertificateException e) {
			throw new ApplicationException(e);
		} catch (SystemCertificateException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
    }
	
	public void revokeTemporaryCertificate2(String hinId, String password, String certificateFilename) {
    	try {
    		createClient().revokeTemporaryCertificate(hinId, computeHash(hinId, password), certificateFilename);
		} catch (ApplicationCertificateException e) {
			throw new ApplicationException(e);
		} catch (SystemCertificateException e) {
			throw new SystemException(e);
		} catch (Exception e) {
			throw new SystemException(e);
		}
    }
	
	/**
	 * Used by all public methods to create a certificate service.
	 * 
	 * @return
	 */
	private CertificateServiceJAXWSClient createClient() {
		// Builds a new service and port on every call, so the WSDL is loaded each time and
		// handlers never pile up on a shared port.
		CertificateServiceJAXWSClient service = createService().getCertificateServicePort();

		this.configureEndpoint(((BindingProvider)service), "/public/certificate");
		this.applySslSocketFactory(service);
        
		this.applyHandlers(((BindingProvider)service));
        
		return service;
	}
	
	/**
	 * Used by {@link #createClient()} to create a certificate service wsdl client.
	 * 
	 * @return
	 */
	private CertificateServiceWSService createService() {
		try {
			// load the WSDL from the classpath
			URL url =  this.getResourceUrl("wsdl/CertificateServiceWSService.wsdl");
    		// url is null when the system class loader cannot find the WSDL; only
    		// MalformedURLException is translated below.
    		return new CertificateServiceWSService(url, new QName("http://certificate.service.server.cs.example/", "CertificateServiceWSService"));
		} catch (MalformedURLException e) {
			throw new SystemException(e.getMessage(), e);
		}
	}
	
	/**
	 * Computes a hash value of hinid and secret. The hash will be used as password in ws operations of the certification service.
	 * 
	 * @param hinId
	 * @param secret
	 * @return The hash value of hinId and secret
	 */
	private String computeHash(String hinId, String secret) {
		// The static generator is reached through this.
		return this.hashCodeGenerator.generateHash(hinId, secret);
	}
}
