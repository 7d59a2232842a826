package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.ui.i18n.Messages;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * A controller class for selection of another identity.
 */
public class IdentityActivationController {

    private static final Logger logger = Logger.getLogger(IdentityActivationController.class);

    private Notifier notifier;
    private IdentityRegistry identityRegistry;

    private Authenticator authManager;

    /**
     * Creates a IdentityActivationController.
     * 
     * @param identityRegistry
     *            An IdentityRegistry.
     * @param notifier
     *            A Notifier.
     * @param authManager
     *            A AuthenticationManager object.
     */
    public IdentityActivationController(IdentityRegistry identityRegistry, Notifier notifier,
            Authenticator authManager) {

        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        if (notifier == null) {
            throw new IllegalArgumentException("The Notifier must not be 'null'!");
        }

        if (authManager == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }

        this.identityRegistry = identityRegistry;
        this.notifier = notifier;
        this.authManager = authManager;
    }

    /**
     * Activate the given identity.
     * 
     * @param identity
     *            The identity to activate.
     */
    public void activateIdentity(Identity identity) {

        // A null identity is logged and ignored rather than thrown.
        if (identity == null) {
            logger.error("Cannot activate an Identity, which is 'null'!");
            return;
        }

        activateLoginName(identity.getLoginName());
    }

    /**
     * Authenticates the identity with the given login name.
     * 
     * @param loginName
     *            The login name of the identity.
     */
    public void activateLoginName(String loginName) {

        Identity oldIdentity = identityRegistry.getActiveIdentity();

        // Login names are compared with equals, which is case-sensitive. For the already active
        // identity there is no switch; only a missing session is restarted.
        if (oldIdentity != null && oldIdentity.getLoginName().equals(loginName)) {

            // do nothing if already logged in for the identity, otherwise delegate to manager
            if (!authManager.isAuthenticated()) {
                authManager.authenticateAsync();
            }
            return;
        }

        try {
            Identity newIdentity = identityRegistry.getIdentity(loginName);

            // For an unknown name, an error is shown and both the active identity and its session
            // are left untouched.
            if (newIdentity == null) {
                logger.error(MessageFormat.format("No identity found with login name <{0}>.", loginName));
                notifier.showMessage(Messages.formatMessage("AuthenitcateIdentityController.Error.NoIdentityFound",
                        loginName));
                return;
            }

            // logout before changing identity if still logged in
            if (authManager.isAuthenticated()) {
                authManager.logout();
            }

            this.identityRegistry.setActiveIdentity(loginName);
            authManager.authenticateAsync();

        } catch (IdentityRegistryException ex) {

            logger.error(ex.getMessage(), ex);
            notifier.showError(Messages.formatMessage("AuthenitcateIdentityController.Error.SetActiveFaild",
                    loginName), ex);
        }
    }

    /**
     * Invalidates the session of an identity.
     * 
     * @param identity
     *            the user identity to invalidate
     */
    public void invalidateIdentity(Identity identity) {

        if (identity == null) {
            logger.error("Cannot invalidate the session of an Identity that is 'null'!");
            return;
        }

        invalidateLoginName(identity.getLoginName());
    }

    /**
     * Invalidate the session of a user identity specified by the login name
     * 
     * @param loginName
     *            the identity's login name invalidate
     */
    public void invalidateLoginName(String loginName) {
        // Affects only the active identity; any other name is a no-op. The active identity itself
        // is not changed.
        Identity oldIdentity = identityRegistry.getActiveIdentity();

        if (oldIdentity != null && oldIdentity.getLoginName().equals(loginName)) {

            // only logout if still logged in
            if (authManager.isAuthenticated()) {
                authManager.logout();
            }
        }
    }
}
