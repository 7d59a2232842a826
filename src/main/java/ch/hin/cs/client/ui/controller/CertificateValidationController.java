package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.identity2.CertificateStatusChecker;
import ch.hin.cs.client.upgrade.error.UpgradeException;
import ch.hin.cs.client.upgrade.error.VersionDownloadException;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Listens for authentication changes and validates and shows certificate status information when the user is
 * signed in to his active identity.
 * 
 */
public class CertificateValidationController implements Authenticator.AuthenticationListener {

    private static final Logger LOG = Logger.getLogger(CertificateValidationController.class);

    private CertificateStatusChecker certificateChecker;
    private Authenticator authenticator;
    private IdentityRegistry identityRegistry;
    private Notifier notifier;
    private StatusProvider statusProvider;

    /**
     * Creates a new {@link CertificateValidationController} and registers it with the {@link Authenticator}.
     * 
     * @param certificateChecker
     *            a {@link CertificateStatusChecker} used to validate a certificate (see also
     *            {@link CertificateStatusChecker#checkCertificateStatus(String)}).
     * @param authenticationFacade
     *            an {@link Authenticator} to logout in case the certificate is not valid.
     * @param identityRegistry
     *            an {@link IdentityRegistry} to access the currently active identity.
     * @param notifier
     *            a {@link Notifier} used to show alert messages.
     * @param statusProvider
     *            a {@link StatusProvider} which is used to inspect a certificate status.
     */
    public CertificateValidationController(CertificateStatusChecker certificateChecker,
            Authenticator authenticationFacade, IdentityRegistry identityRegistry, Notifier notifier,
            StatusProvider statusProvider) {
        // Every collaborator is checked before any field is set, so a null fails at construction
        // instead of on the first sign-in.
        if (certificateChecker == null) {
            throw new IllegalArgumentException("The AuthenticationFacade must not be 'null'!");
        }
        if (authenticationFacade == null) {
            throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
        }
        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (notifier == null) {
            throw new IllegalArgumentException("The Notifier must not be 'null'!");
        }
        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }
        this.certificateChecker = certificateChecker;
        this.authenticator = authenticationFacade;
        this.identityRegistry = identityRegistry;
        this.notifier = notifier;
        this.statusProvider = statusProvider;
        // Registration comes last, after all fields are assigned, so the authenticator can never
        // call back into a partly built controller.
        register();
    }

    /**
     * Checks if the certificate of the currently active identity is still valid and shows its status.
     */
    @Override
    public void authenticationStatusChanged(boolean authenticated, Authenticator.AuthenticationTrigger trigger) {
        // Only sign-ins are handled. Sign-outs and INTERNAL re-authentications are ignored, so an
        // INTERNAL trigger never causes a validation call or a logout from here.
        if (authenticated && !Authenticator.AuthenticationTrigger.INTERNAL.equals(trigger)) {
            // The login name is read once and reused for both the check and the error log, so both
            // refer to the same identity.
            String loginName = identityRegistry.getActiveLoginName();
            try {
                // An invalid certificate logs the user out, but the status is still shown
                // afterwards so the user sees the reason.
                if (!certificateChecker.checkCertificateStatus(loginName)) {
                    authenticator.logout();
                }
                // The status is shown for both valid and invalid results. It is skipped only when
                // validation throws.
                showCertificateStatus();
            } catch (UpgradeException ex) {
                // A failed validation is handled like an invalid certificate: the user is logged
                // out before the error is logged and shown.
                authenticator.logout();
                LOG.error(MessageFormat.format(
                        "Could not validate the active identity''s ({0}) certificate.",
                        loginName), ex);
                // A VersionDownloadException is reported as a permanent error. Every other
                // UpgradeException is reported as a temporary one.
                if (ex instanceof VersionDownloadException) {
                    notifier.showError(Messages.getMessage("AuthenticationCertificateValidatorController.Error.ValidatingCertificatePermanentError"), ex);
                } else {
                    notifier.showError(Messages.getMessage("AuthenticationCertificateValidatorController.Error.ValidatingCertificateTemporaryError"), ex);
                }
            }
        }
    }

    /**
     * Displays a message informing the user that the certificate has expired.
     * 
     * @param title
     *            the title to display.
     * @param message
     *            the message to display.
     */
    protected void showExpired(String title, String message) {
        // Expired and inactive statuses only show a warning. Renewal is offered just for
        // CERT_EXPIRES and CERT_ALMOST_EXPIRED.
        notifier.showWarning(title, message);
    }

    /**
     * Displays a message informing the user that the certificate expires.
     * 
     * @param title
     *            the title to display.
     * @param message
     *            the message to display.
     */
    protected void showExpiring(String title, String message) {
        promptRenewal(title, message);
    }

    /**
     * Displays a message informing the user that the certificate expires soon.
     * 
     * @param title
     *            the title to display.
     * @param message
     *            the message to display.
     */
    protected void showExpiringSoon(String title, String message) {
        promptRenewal(title, message);
    }

    /**
     * Displays a message informing the user that the identity is inactive.
     * 
     * @param title
     *            the title to display.
     * @param message
     *            the message to display.
     */
    protected void showInactive(String title, String message) {
        notifier.showWarning(title, message);
    }

    /**
     * Displays a message informing the user that the certificate has been revoked.
     * 
     * @param title
     *            the title to display.
     * @param message
     *            the message to display.
     */
    protected void showRevoked(String title, String message) {
        // A revoked certificate is shown as information, not as a warning, and offers no renewal.
        notifier.showInfo(title, message);
    }

    /**
     * Register with the {@link Authenticator} to receive status changes.
     */
    private void register() {
        authenticator.addAuthenticationListener(this);
    }

    /**
     * Shows the certificate status for the identity.
     */
    private void showCertificateStatus() {
        // The status is taken for whichever identity is active at this moment. Each comparison is
        // made on the constant, so a null status matches nothing and shows no message. The same
        // holds for any status not listed here.
        final IdentityStatus status = statusProvider.getIdentityStatus(identityRegistry.getActiveIdentity());
        if (IdentityStatus.CERT_EXPIRES.equals(status)) {
            showExpiring(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpires.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpires.Description"));
        } else if (IdentityStatus.CERT_ALMOST_EXPIRED.equals(status)) {
            showExpiringSoon(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpiresSoon.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpiresSoon.Description"));
        } else if (IdentityStatus.CERT_EXPIRED.equals(status)) {
            showExpired(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpired.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityExpired.Description"));
        } else if (IdentityStatus.CERT_REVOKED.equals(status)) {
            showRevoked(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityRevoked.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityRevoked.Description"));
        } else if (IdentityStatus.USER_INACTIVE.equals(status)) {
            // USER_INACTIVE and HIN_CLIENT_INACTIVE share showInactive but use different message
            // keys.
            showInactive(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityInactive.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityInactive.Description"));
        } else if (IdentityStatus.HIN_CLIENT_INACTIVE.equals(status)) {
            showInactive(Messages.getMessage("AuthenticationCertificateValidatorController.IdentityHinClientInactive.Title"), Messages.getMessage("AuthenticationCertificateValidatorController.IdentityHinClientInactive.Description"));
        }
    }

    /**
     * Show the renew wizard after showing a confirmation dialog.
     * 
     * @param title
     *            the dialog title.
     * @param message
     *            the dialog text.
     */
    private void promptRenewal(String title, String message) {
        // The option order sets the result index: 0 is RenewNow, 1 is RenewLater. Any other result
        // does nothing.
        final int confirmationResult = notifier.showOptions(null, title, message,
                new String[] {
                        Messages.getMessage("AuthenticationCertificateValidatorController.Action.RenewNow"),
                        Messages.getMessage("AuthenticationCertificateValidatorController.Action.RenewLater") });
        if (confirmationResult == 0) {
            // If no RenewWizardController can be located, the prompt ends without opening a
            // wizard.
            final RenewWizardController renewController = ServiceLocator.getService(RenewWizardController.class);
            if (renewController != null) {
                renewController.showWizard(null, identityRegistry.getActiveIdentity(), RevocationReason.AFFILIATION_CHANGED);
            }
        }
    }

}
