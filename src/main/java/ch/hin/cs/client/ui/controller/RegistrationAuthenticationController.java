package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.identity2.IdentityRegistrar;
import ch.hin.cs.client.identity2.RegistrationResult;
import ch.hin.cs.client.security.PassphraseUtil;
import ch.hin.cs.client.ui.account.EditableAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.IncorrectPasswordState;
import ch.hin.cs.client.ui.support.PasswordLockout;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.views.RegistrationAuthenticationView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.upgrade.error.ServiceCallException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.log4j.Logger;

/**
 * First registration step: checks the login name and the initial password with the identity
 * service. Accepted credentials skip the upgrade summary; an upgrade URL leads to it. Wrong initial
 * passwords are counted per login name in the attempts file and lock the form for a while.
 */
public class RegistrationAuthenticationController extends AbstractStep<RegistrationAuthenticationView> {

    private static final Logger logger = Logger.getLogger(RegistrationAuthenticationController.class);

    /**
     * Shared like the login dialog's tracker, so a lockout survives reopening the wizard.
     */
    private static final PasswordLockout lockoutTracker = PasswordLockout.createDefault();

    private IdentityRegistry identityRegistry;
    private EditableAccount registrationData;
    private IdentityRegistrar identityRegistrar;
    private File attemptsFile;
    private IncorrectPasswordState.StateHolder attempts = IncorrectPasswordState.StateHolder.create();

    private ResultListener<RegistrationResult, ServiceCallException> checkCallback =
            new EdtResultListener<RegistrationResult, ServiceCallException>(
                    new AbstractResultListener<RegistrationResult, ServiceCallException>() {

                        @Override
                        public void onResult(ServiceResult<RegistrationResult, ServiceCallException> result) {
                            onCheckResult(result);
                        }
                    });

    public RegistrationAuthenticationController(IdentityRegistry identityRegistry, EditableAccount registrationData,
            IdentityRegistrar identityRegistrar, WizardHost wizardHost, File attemptsFile) {
        super(wizardHost, new RegistrationAuthenticationView());

        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }
        if (registrationData == null) {
            throw new IllegalArgumentException("The RegistrationData must not be 'null'!");
        }
        if (identityRegistrar == null) {
            throw new IllegalArgumentException("The IdentityRegistrar must not be 'null'!");
        }
        if (attemptsFile == null) {
            throw new IllegalArgumentException("The attempts file must not be 'null'!");
        }

        this.identityRegistry = identityRegistry;
        this.registrationData = registrationData;
        this.identityRegistrar = identityRegistrar;
        this.attemptsFile = attemptsFile;
        attempts.loadFrom(attemptsFile);

        page.getActionController().addListener(this);
    }

    @Override
    public void enter() {
        super.enter();
        page.setInputEnabled(true);
    }

    @Override
    public void completeOk() {
        String loginName = page.getLoginName();
        char[] initialPassword = page.getInitialPassword();

        try {
            if (loginName.isEmpty() || initialPassword.length == 0) {
                page.setMessage(Messages.getMessage("RegistrationAuthenticationController.errorEmptyInput"));
                return;
            }
            // An identity is registered once per login name.
            if (identityRegistry.getIdentity(loginName) != null) {
                page.setMessage(Messages.formatMessage("RegistrationAuthenticationController.errorAlreadyRegistered", loginName));
                return;
            }

            registrationData.setTitle(loginName);
            registrationData.setLogin(new String(initialPassword));
            page.clearMessage();
            page.setInputEnabled(false);
            identityRegistrar.checkRegistrationCredentialsAsync(loginName, new String(initialPassword), checkCallback);
        } finally {
            PassphraseUtil.clearPassphrase(initialPassword);
        }
    }

    private void onCheckResult(ServiceResult<RegistrationResult, ServiceCallException> result) {
        String loginName = registrationData.getTitle();
        page.setInputEnabled(true);

        try {
            RegistrationResult registrationResult = result.getValue();

            switch (registrationResult.getStatus()) {
            case CREDENTIALS_ACCEPTED:
                saveAttempts(loginName, false);
                // No upgrade needed: the upgrade summary is skipped.
                fireResult(WizardResult.OK_SKIP_NEXT);
                break;
            case IDENTITY_UPGRADE_NECESSARY:
                saveAttempts(loginName, false);
                // The summary step shows the URL and leads back to this step.
                registrationData.setLabel(registrationResult.getUpgradeUrl());
                registrationData.recordAttempt();
                fireResult(WizardResult.OK);
                break;
            case PASSWORD_ALREADY_USED:
                page.setMessage(Messages.getMessage("RegistrationAuthenticationController.errorPasswordAlreadyUsed"));
                break;
            case CREDENTIALS_EXPIRED:
                page.setMessage(Messages.getMessage("RegistrationAuthenticationController.errorCredentialsExpired"));
                break;
            default:
                saveAttempts(loginName, true);
                handleWrongPassword(loginName);
                break;
            }
        } catch (Exception e) {
            logger.error("Could not check the registration credentials!", e);
            page.setMessage(Messages.getMessage("RegistrationAuthenticationController.errorServiceCall"));
        }
    }

    private void handleWrongPassword(String loginName) {
        page.clearInitialPassword();
        lockoutTracker.handleIncorrectPassword(loginName, attempts.getState().failureCount(loginName),
                new PasswordLockout.LockoutCallback() {

                    @Override
                    public void onLockout(final Duration remainingTime) {
                        SwingHelper.runOnEdt(() -> {
                            page.setInputEnabled(false);
                            page.setMessage(Messages.formatMessage("RegistrationAuthenticationController.errorLockedWait",
                                    remainingTime.toMinutes()));
                        });
                    }

                    @Override
                    public void onUnlocked(final boolean afterTimeout) {
                        SwingHelper.runOnEdt(() -> {
                            page.setInputEnabled(true);
                            page.setMessage(Messages.getMessage("RegistrationAuthenticationController.errorCredentialsUnknown"));
                        });
                    }
                });
    }

    /**
     * Records a failure or clears the failures of the login name and writes the counts to the
     * attempts file. A file that cannot be written is only logged.
     */
    private void saveAttempts(String loginName, boolean failed) {
        if (failed) {
            attempts.recordFailure(loginName);
        } else {
            attempts.clearFailure(loginName);
        }

        try {
            String json = attempts.getState().toJson().orElse("{}");
            Files.write(attemptsFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            logger.warn("Could not write the registration attempts to " + attemptsFile, e);
        }
    }
}
