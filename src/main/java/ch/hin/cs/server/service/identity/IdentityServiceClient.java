/*
 * Calls the identity web service to validate initial registration credentials with an identity
 * upgrade. Each call builds a fresh Service and port from the bundled WSDL, then configures the
 * port through the inherited SecureServiceClient helpers: endpoint path, SSL socket factory and
 * handlers. The login is sent together with a hash of login and password, never the raw password.
 * Every failure is rethrown as one of the application's unchecked exception types.
 */
package ch.hin.cs.server.service.identity;

import ch.hin.common.exception.ApplicationException;
import ch.hin.common.exception.SystemException;
import ch.hin.cs.server.exception.identity.AlreadyUsedLoginException;
import ch.hin.cs.server.exception.identity.ExpiredLoginException;
import ch.hin.cs.server.exception.identity.ValidationFailedException;
import ch.hin.cs.server.service.SecureServiceClient;
import ch.hin.cs.server.service.SslSocketFactoryProvider;
import ch.hin.iam.commons.hashcode.HashCodeGenerator;
import ch.hin.iam.commons.hashcode.Sha256HashCodeGenerator;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

public class IdentityServiceClient extends SecureServiceClient<IdentityServiceJAXWSClient> implements IdentityService {

    /**
     * Static, so every client instance shares one generator.
     */
    private static HashCodeGenerator hashCodeGenerator = new Sha256HashCodeGenerator();

    public IdentityServiceClient(String baseUrl, SslSocketFactoryProvider sslSocketFactoryProvider) {
        super(baseUrl, sslSocketFactoryProvider);
    }

    /**********
     * IdentityService
     */

    @Override
    public String validateCredentialsWithIdentityUpgrade(String login, String password) {
        // The catches run from most specific to least, and the final Exception catch turns
        // anything else into SystemException. That includes errors thrown while the port is being
        // built, so a SystemException from createService comes out wrapped a second time.
        try {
            // The service gets the hash as its second argument. If the hashing changes, the result
            // stops matching what the service expects.
            return createPort().validateInitialRegistrationCredentialsWithIdentityUpgrade(
                    login, hashCredentials(login, password)
            );
        } catch (LoginDataAlreadyUsedFault ex) {
            throw new AlreadyUsedLoginException(ex);
        } catch (LoginDataExpiredFault ex) {
            throw new ExpiredLoginException(ex);
        } catch (ValidationFault ex) {
            throw new ValidationFailedException(ex);
        } catch (ApplicationFault ex) {
            throw new ApplicationException(ex);
        } catch (SystemFault ex) {
            throw new SystemException(ex);
        } catch (Exception ex) {
            throw new SystemException(ex);
        }
    }

    /**********
     * Private
     */

    private IdentityServiceJAXWSClient createPort() {
        // A new port is created on every call and nothing is cached, so no port state is shared
        // between calls or threads.
        IdentityServiceJAXWSClient port = createService().getIdentityServicePort();
        // The port is set up in order: endpoint path first, then SSL socket factory, then
        // handlers.
        configureEndpoint((BindingProvider) port, "/public/identity");
        applySslSocketFactory(port);
        applyHandlers((BindingProvider) port);
        return port;
    }

    private IdentityServiceLocator createService() {
        try {
            // The QName must match the service name declared in the WSDL, or the port cannot be
            // resolved.
            return new IdentityServiceLocator(
                    getResourceUrl("wsdl/IdentityServiceWSService.wsdl"),
                    new QName("http://identity.service.server.cs.hin.ch/", "IdentityServiceWSService")
            );
        } catch (MalformedURLException ex) {
            // Turns the checked MalformedURLException into the unchecked SystemException, keeping
            // its message and cause.
            throw new SystemException(ex.getMessage(), ex);
        }
    }

    private String hashCredentials(String login, String password) {
        return hashCodeGenerator.generateHash(login, password);
    }
}
