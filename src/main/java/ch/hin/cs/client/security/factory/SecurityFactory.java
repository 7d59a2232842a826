package ch.hin.cs.client.security.factory;

import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyStoreHandler;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.impl.CertificateRequestFactory;
import ch.hin.cs.client.security.impl.FileKeyStoreOps;
import ch.hin.cs.client.security.impl.Pkcs12KeyStore;

/**
 *  Implements the <b>Abstract Factory</b> pattern for objects having to do with
 *  HIN security (e.g. cryptography and key stores).
 *
 */
public final class SecurityFactory {

    /**
     *  Creates the default implementation of a factory of objects related to RSA
     *  digital certificates in PKCS standards.
     *
     * @return a configured instance of {@link CryptoProvider}
     */
    public static CryptoProvider createCertificateFactory() {

        // Each call returns a new instance. Construction registers and checks the IAIK provider
        // first, so it throws if that provider cannot be used.
        return new CertificateRequestFactory();
    }


    /**
     *  Creates the default implementation of an object that operates on
     *  standard key stores.
     *
     * @return a configured instance of {@link KeyStoreHandler}
     */
    public static KeyStoreHandler createKeyStoreAccess() {

        // The new key store starts empty, and it only holds entries after a load or a setEntry.
        return new Pkcs12KeyStore();
    }


    /**
     *  Creates the default implementation of an object that manages key store
     *  files on disk.
     *
     * @return a configured instance of {@link KeyStoreManager}
     */
    public static KeyStoreManager createKeyStoreFileOps() {

        // This object keeps no state, so separate instances behave the same.
        return new FileKeyStoreOps();
    }

}
