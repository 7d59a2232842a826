/*
 * Checks a certificate-based account against the authentication service when the step is entered.
 * enter starts an asynchronous authentication with the account's title, user, secret and locked
 * flag, and the result comes back through a listener field to onValidationResult. That method
 * writes the returned account kind and access mode into the account, fires OK on a valid result
 * and otherwise shows an error message while the step stays open.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity2.AuthenticationResult;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.upgrade.error.UpgradeException;
import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.ui.account.Account;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ValidateCertificateView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;

import org.apache.log4j.Logger;

/**
 * A controller class for the HIN CS login / registration certificate validation.
 */
public class ValidateCertificateController extends AbstractStep<ValidateCertificateView> {

    private static final Logger logger = Logger.getLogger(ValidateCertificateController.class);
    private CertificateAuthenticator certificateFacade;
    /**
     * Shared with the other steps of the wizard; this step reads the credentials from it and
     * writes kind and mode back.
     */
    private Account validationData;

    /**
     * Created with the instance, so every authentication started by enter reports to this one
     * listener; the inner listener is wrapped in an EdtResultListener before use.
     */
    private ResultListener<AuthenticationResult, UpgradeException> validationCallback =
            new EdtResultListener<AuthenticationResult, UpgradeException>(
                    new AbstractResultListener<AuthenticationResult, UpgradeException>() {

                        @Override
                        public void onResult(ServiceResult<AuthenticationResult, UpgradeException> result) {
                            onValidationResult(result);
                        }
                    });

    /**
     * Creates a ValidateCertificateController.
     * 
     * @param validationData
     *            The CertificateValidationData, which contains the key store information.
     * @param certificateFacade
     *            A facade for the certificate validation.
     * @param wizardHost
     *            The WizardHost.
     */
    public ValidateCertificateController(Account validationData,
            CertificateAuthenticator certificateFacade, WizardHost wizardHost) {
        super(wizardHost, new ValidateCertificateView());

        if (validationData == null) {
            throw new IllegalArgumentException("The CertificateValidationData must not be 'null'!");
        }

        if (certificateFacade == null) {
            throw new IllegalArgumentException("The CertificateValidationFacade must not be 'null'!");
        }
        this.validationData = validationData;
        this.certificateFacade = certificateFacade;
        this.page.getActionController().addListener(this);
    }

    @Override
    public void enter() {
        super.enter();
        // Runs on every entry, so returning to this step starts a new authentication; the call
        // does not wait for the result.
        certificateFacade.authenticateAsync(validationData.getTitle(),
                validationData.getUser(), validationData.getSecret(),
                validationData.isLocked(), validationCallback);
    }

    @Override
    public void completeOk() {
        super.completeCancel();
    }

    private void onValidationResult(ServiceResult<AuthenticationResult, UpgradeException> result) {

        try {
            AuthenticationResult authResult = result.getValue();
            // Kind and mode are stored before the validity check, so an invalid result still
            // updates the account.
            validationData.setKind(authResult.getAccountKind());
            validationData.setMode(authResult.getAccessMode());

            if (authResult.isValid()) {
                // Only a valid result advances the wizard; an invalid one only shows a message and
                // starts no new attempt.
                fireResult(WizardResult.OK);
            } else {
                page.setMessage(Messages.getMessage("ValidateCertificateController.errorHinIdentityNotValid"));
            }

        } catch (UpgradeException e) {
            // getValue throws the UpgradeException the service reported; this case gets its own
            // message, separate from other exceptions below.
            logger.error("An error occurred, during the validation of the current certificate!", e);
            page.setMessage(Messages.getMessage("ValidateCertificateController.errorHinIdentityCouldNotBeValidated"));
        } catch (Exception e) {
            // Any other exception leads to a third, generic validation message.
            logger.error("An exception occurred while trying to validate the identity's current certificate!", e);
            page.setMessage(Messages.getMessage("ValidateCertificateController.errorHinIdentityValidationException"));
        }
    }
}
