package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.ui.account.EditableAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.renewal.RenewAccountProgressView;
import ch.hin.cs.client.ui.views.AbstractProgressView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.upgrade.error.InvalidArchiveException;
import ch.hin.cs.client.upgrade.error.MissingArchiveException;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;

import org.apache.log4j.Logger;

/**
 * Registration step that shows a progress view while the key pair, the certificate, the key store
 * and the identity are created; the next step follows once the registration succeeded.
 */
public class RegistrationCertificateGenerationController extends AbstractStep<AbstractProgressView> {

    private static final Logger logger = Logger.getLogger(RegistrationCertificateGenerationController.class);

    private EditableAccount registrationData;
    private IdentityRegistrar identityRegistrar;

    private ResultListener<Void, UpgradeStepException> registrationCallback =
            new EdtResultListener<Void, UpgradeStepException>(
                    new AbstractResultListener<Void, UpgradeStepException>() {

                        @Override
                        public void onResult(ServiceResult<Void, UpgradeStepException> result) {
                            onRegistrationResult(result);
                        }
                    });

    public RegistrationCertificateGenerationController(EditableAccount registrationData,
            IdentityRegistrar identityRegistrar, WizardHost wizardHost) {
        super(wizardHost, new RenewAccountProgressView());

        if (registrationData == null) {
            throw new IllegalArgumentException("The RegistrationData must not be 'null'!");
        }
        if (identityRegistrar == null) {
            throw new IllegalArgumentException("The IdentityRegistrar must not be 'null'!");
        }
        this.registrationData = registrationData;
        this.identityRegistrar = identityRegistrar;
        page.getActionController().addListener(this);
    }

    /**
     * Starts the registration on every entry, with the login name, the initial password, the new
     * passphrase and the comment of the account.
     */
    @Override
    public void enter() {
        super.enter();
        identityRegistrar.registerIdentityAsync(registrationData.getTitle(), registrationData.getLogin(),
                registrationData.getPassword(), registrationData.getDescription(), registrationCallback);
    }

    /**
     * The button of the progress view cancels; success advances only through the callback.
     */
    @Override
    public void completeOk() {
        completeCancel();
    }

    private void onRegistrationResult(ServiceResult<Void, UpgradeStepException> result) {
        try {
            result.getValue();
            fireResult(WizardResult.OK);
        } catch (MissingArchiveException e) {
            logger.error("The identity registry is not writable!", e);
            page.setMessage(Messages.getMessage("RegistrationCertificateGenerationController.Error.IdentityRegistryStorageIsReadOnly"));
        } catch (InvalidArchiveException e) {
            logger.error("The target directory is not writable!", e);
            page.setMessage(Messages.getMessage("RegistrationCertificateGenerationController.Error.TargetDirectoryIsReadOnly"));
        } catch (Exception e) {
            logger.error("An exception occurred while trying to register the identity!", e);
            page.setMessage(Messages.getMessage("RegistrationCertificateGenerationController.Error.RegistrationError"));
        }
    }
}
