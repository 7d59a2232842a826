/*
 * Supplies AbstractKeyStore with an empty, initialised PKCS #12 key store from the IAIK provider.
 * AbstractKeyStore calls createKeyStore from its constructor, and again when it needs a fresh
 * store before loading.
 */
package ch.hin.cs.client.security.impl;

import ch.hin.common.exception.ApplicationRuntimeException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import org.apache.log4j.Logger;

/**
 *  Provides access to a PKCS #12 key store file.
 *
 */
public class Pkcs12KeyStore extends AbstractKeyStore {
    private static final Logger logger = Logger.getLogger(Pkcs12KeyStore.class);

    /**
     * @see ch.hin.cs.client.security.impl.AbstractKeyStore#createKeyStore()
     */
    @Override
    protected KeyStore createKeyStore() {
       
        //
        // Ensure that the provider classes are loaded before executing any
        // code.
        //
        ProviderInitializer.ensureLoaded();
        
        try {
            // Looks up PKCS12 by provider name, which works only once IAIK is registered; that is
            // why the provider check runs first, even during the superclass constructor.
            final KeyStore keyStore = KeyStore.getInstance("PKCS12", "IAIK");
            // load(null) initialises an empty store; without it, calls such as size and
            // setKeyEntry throw KeyStoreException for an uninitialised key store.
            keyStore.load(null);
            return keyStore;
        } catch (final GeneralSecurityException e) {
            // Failures are logged and rethrown unchecked because createKeyStore declares no
            // checked exceptions.
            logger.error(e);
            throw new ApplicationRuntimeException(e);
        } catch (final IOException e) {
            logger.error(e);
            throw new ApplicationRuntimeException(e);
        }
    }


}
