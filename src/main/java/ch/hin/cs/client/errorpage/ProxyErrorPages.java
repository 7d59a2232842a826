package ch.hin.cs.client.errorpage;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.proxy.HttpRequest;

/**
 * Error pages of the HTTP proxy handler. Unlike {@link ErrorPageFactory} they show no identity.
 */
public class ProxyErrorPages {

    private final Configuration configuration;

    public ProxyErrorPages(Configuration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("The Configuration must not be 'null'!");
        }
        this.configuration = configuration;
    }

    public ErrorPageContent create(int errorType, HttpRequest httpRequest, String technicalMessage) {
        ErrorPageGenerator errorPage = new ErrorPageGenerator(errorType, configuration, null);
        errorPage.setRequestUrl(httpRequest != null ? httpRequest.getRequestInfo().getUri().toExternalForm() : "");
        errorPage.setTechnicalMessage(technicalMessage);
        return errorPage;
    }
}
