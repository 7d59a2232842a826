package ch.hin.cs.client.auth;

import javax.net.ssl.KeyManagerFactory;

import ch.hin.cs.client.config.Configuration;

/**
 * An authenticator that provides no client key material; only the trust store is used.
 */
public class DefaultAuthenticator extends AbstractAuthenticator {

    /**
     * @param configuration A {@link Configuration configuration} instance
     */
    public DefaultAuthenticator(Configuration configuration) {
        super(configuration);
    }

    @Override
    protected synchronized KeyManagerFactory createDefaultKeyManagerFactory() {
        return null;
    }

    @Override
    protected KeyManagerFactory createKeyManagerFactory(String login, char[] password, String keyStorePath) {
        return null;
    }
}
