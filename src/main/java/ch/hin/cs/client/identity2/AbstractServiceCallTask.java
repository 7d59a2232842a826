package ch.hin.cs.client.identity2;

import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.Event;
import ch.hin.cs.client.async.EventHandler;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.CryptoProvider;
import ch.hin.cs.client.security.KeyStoreManager;
import ch.hin.cs.client.security.RandomSource;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

import java.io.File;

/**
 * This class represents an abstract service task. It provides methods for
 * calling a service.
 */
public abstract class AbstractServiceCallTask extends AbstractIdentityManager<RestrictedCertificateRequest> {

    /**
     * Both fields are set once in the constructor and are never null afterwards.
     */
    private Authenticator authenticationManager = null;
    private AsyncRunner   serviceCaller            = null;

    /**
     * Creates a service task.
     *
     * @param targetDirectory
     *            the directory where the new identity should be stored. It must
     *            not be 'null'!
     * @param backupDirectory
     *            the directory where existing keyStore files may be backed up.
     *            It must not be 'null'!
     * @param cryptoProvider
     *            the provider for generating the key pair and creating a new
     *            certificate.
     * @param keyStoreManager
     *            the manager providing the file access to the PKCS12 key store
     *            file which contains the certificate and private key.
     * @param identityRegistry
     *            the registry where the new identity must be added.
     * @param serviceCaller
     *            the call for services
     * @param seedGenerator
     *            the seed generator needed for generating the key store.
     * @param authenticationManager
     *            the authentication manager.
     *
     * @throws IllegalArgumentException
     *             if one of the given parameters is 'null'.
     */
    public AbstractServiceCallTask(File targetDirectory, File backupDirectory, CryptoProvider cryptoProvider,
            KeyStoreManager keyStoreManager, IdentityRegistry identityRegistry,
            AsyncRunner serviceCaller, RandomSource seedGenerator, Authenticator authenticationManager) {
        // The superclass checks its own arguments first, so a missing directory or provider is
        // reported before a missing caller or authenticator.
        super(targetDirectory, backupDirectory, cryptoProvider, identityRegistry, keyStoreManager, seedGenerator);

        if (serviceCaller == null) {
            throw new IllegalArgumentException("The ServiceCaller must not be 'null'!");
        }

        if (authenticationManager == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }

        this.serviceCaller = serviceCaller;
        this.authenticationManager = authenticationManager;
    }

    /**
     * Runs the renewal synchronously; the async variant delegates to it.
     */
    abstract public String renewRestrictedCertificate(final String loginName, final char[] password,
            final RevocationReason cert2);

    /**
     * The password array is captured by reference, not copied. Changing or clearing it before the
     * call runs changes what the renewal sees. The result and any UpgradeStepException reach the
     * caller only through the listener.
     */
    public void renewRestrictedCertificateAsync(final String loginName, final char[] password,
            final RevocationReason cert2,
            final ResultListener<String, UpgradeStepException> listener) {

        // The call ignores the event handler; it only forwards the captured arguments.
        ServiceCall<String, Event, UpgradeStepException> serviceCall = new ServiceCall<String, Event, UpgradeStepException>() {
            @Override
            public String call(EventHandler handler) {
                return renewCertificate(handler);
            }

            public String renewCertificate(EventHandler handler) {
                return renewRestrictedCertificate(loginName, password, cert2);
            }
        };

        // Whether the call runs at once or later is decided by the AsyncRunner.
        this.serviceCaller.runService(serviceCall, listener);
    }

    /**
     * @return the authenticator
     */
    Authenticator getAuthenticator() {
        return this.authenticationManager;
    }
}
