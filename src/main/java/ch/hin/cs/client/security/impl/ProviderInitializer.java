/*
 * Registers the IAIK provider once per class loader, during class initialisation, and checks that
 * it is the first entry in the Security provider list with version 3.181 or later. Any failed
 * check throws inside the static initialiser, so class initialisation fails. ensureLoaded, which
 * callers use to trigger this initialisation, then ends in an error instead of returning.
 */
package ch.hin.cs.client.security.impl;

import ch.hin.common.exception.ApplicationRuntimeException;

import iaik.security.provider.IAIK;

import java.security.Provider;
import java.security.Security;

import org.apache.log4j.Logger;

/**
 *  Registers the IAIK provider and checks that a supported version of it is
 *  the first installed provider.
 *
 */
final class ProviderInitializer {

    private static final Logger logger = Logger.getLogger(ProviderInitializer.class);

    private static final boolean loaded;

    static {
        // loaded is assigned only after loadProvider returns normally.
        loadProvider();
        loaded = true;
    }

    private ProviderInitializer() {
    }

    public static void ensureLoaded() {
        if (!loaded) {
            throw new ApplicationRuntimeException("Could not load the IAIK cryptography provider");
        }
    }

    private static void loadProvider() {
        IAIK.addAsJDK14Provider();
        
        final Provider provider = findProvider();
    
        if (provider == null) {
            throw new ApplicationRuntimeException("The IAIK security provider is not available");
        }
    
        if (!isSupportedVersion(provider)) {
            throw new ApplicationRuntimeException("This version of the IAIK security provider is not supported");
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("Using Security Provider: " + provider);
        }
    }

    private static Provider findProvider() {
        final Provider[] providers = Security.getProviders();
    
        if (providers.length == 0) {
            return null;
        }
    
        final Provider provider = providers[0];
    
        // Only the first provider is accepted, since JCA lookups that name no provider use the
        // first provider that supports the algorithm.
        if ("IAIK".equals(provider.getName())) {
            return provider;
        }
    
        return null;
    }

    private static boolean isSupportedVersion(final Provider provider) {
        // getVersion returns a double, so this is a numeric comparison: 3.2 passes and 3.18 fails.
        return provider.getVersion() >= 3.181D;
    }
}
