/*
 * Turns an error code, an optional request and a technical message into error page content,
 * choosing the generator by code and filling in the request URL and message. The three
 * collaborators are fixed at construction and rejected when null, and each call to create builds a
 * fresh generator.
 */
package ch.hin.cs.client.errorpage;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.proxy.HttpRequest;
import ch.hin.cs.client.auth.Authenticator;

/**
 * Builds error pages that include the current identity only while the user is authenticated.
 */
public class ErrorPageFactory {

    private Authenticator authManager;
    private Configuration configuration;
    private IdentityRegistry identityRegistry;

    public ErrorPageFactory(Authenticator authManager, Configuration configuration, IdentityRegistry identityRegistry) {

        if (authManager == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        this.authManager = authManager;
        this.configuration = configuration;
        this.identityRegistry = identityRegistry;
    }

    /**
     * Any code other than 1001 is passed unchanged as the generator's error type, and the
     * generator itself is returned as the page content.
     */
    public ErrorPageContent create(int errorType, HttpRequest httpRequest, String technicalMessage) {
        ErrorPageGenerator errorPage = null;
        switch (errorType) {
        // custom error type for the "no support" page
        case 1001:
            // This page uses the two-argument constructor, so its status line is always 500.
            errorPage = new NoSupportErrorPageGenerator(configuration, currentIdentity());
            break;
        default:
            errorPage = new ErrorPageGenerator(errorType, configuration, currentIdentity());
        }
        if (httpRequest != null) {
            errorPage.setRequestUrl(httpRequest.getScheme() + "://" + httpRequest.getHost() + ":" + httpRequest.getPort() + httpRequest.getPath());
        } else {
            // Without a request the URL is set to the empty string rather than left unset.
            errorPage.setRequestUrl("");
        }
        errorPage.setTechnicalMessage(technicalMessage);
        return errorPage;
    }

    private Identity currentIdentity() {
        Identity currentIdentity = null;
        // Without authentication, null is returned and the page shows no identity.
        if ((identityRegistry.getActiveIdentity() != null) && authManager.isAuthenticated()) {
            currentIdentity = identityRegistry.getActiveIdentity();
        }
        return currentIdentity;
    }
}
