/*
 * Collects the new passphrase and a comment for an account being registered or renewed. On OK it
 * first checks that both entries match, then that the rule accepts the passphrase, and only then
 * writes passphrase and comment into the shared account and completes the step. Any failed check
 * shows a message on the page and leaves the step open.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.account.EditableAccount;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.RegistrationPassphraseView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.util.Arrays;

/**
 * A controller for the HIN CS client registration / renewal passphrase data.
 */
public class RegistrationPassphraseController extends AbstractStep<RegistrationPassphraseView> {

    private EditableAccount registrationData;
    private PassphraseRule passphraseChecker;

    /**
     * Creates a new RegistrationPassphraseController.
     * 
     * @param registrationData
     *            The RegistrationData, which is to be filled out.
     * @param wizardHost
     *            The WizardHost.
     * @param passphraseChecker
     *            A PassphraseStrengthChecker.
     * @throws IllegalArgumentException
     *             In case <code>registrationData</code> is 'null'.<br/>
     *             In case <code>passphraseChecker</code> is 'null'.
     */
    public RegistrationPassphraseController(EditableAccount registrationData, WizardHost wizardHost,
            PassphraseRule passphraseChecker) {
        // The view is built from the same rule that later checks the passphrase; the
        // package-private constructor below takes a ready view instead.
        this(registrationData, wizardHost, passphraseChecker, new RegistrationPassphraseView(passphraseChecker));
    }

    RegistrationPassphraseController(EditableAccount registrationData, WizardHost wizardHost,
            PassphraseRule passphraseChecker, RegistrationPassphraseView view) {
        super(wizardHost, view);
        if (registrationData == null) {
            throw new IllegalArgumentException("The RegistrationData must not be 'null'!");
        }

        if (passphraseChecker == null) {
            throw new IllegalArgumentException("The PassphraseStrengthChecker must not be 'null'!");
        }
        if (view == null) {
            throw new IllegalArgumentException("The RegistrationPassphraseView must not be 'null'!");
        }

        this.registrationData = registrationData;
        this.passphraseChecker = passphraseChecker;

        // register as listener
        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        char[] passphrase1 = page.getPassphrase1();
        char[] passphrase2 = page.getPassphrase2();
        String comment = page.getComment();

        // Arrays.equals compares contents, so two separately typed arrays with the same characters
        // match; "abc" against "abd" shows the mismatch message and the rule is not consulted at
        // all.
        if (Arrays.equals(passphrase1, passphrase2)) {
            if (passphraseChecker.isSatisfiedBy(passphrase1)) {

                // Account data is written only when both checks pass, so a rejected entry leaves
                // the account unchanged.
                registrationData.setPassword(passphrase1);
                registrationData.setDescription(comment);
                super.completeOk();

            } else {
                // The rule itself supplies the text that explains why this passphrase fails.
                page.setMessage(passphraseChecker.describeFailure(passphrase1));
            }
        } else {
            page.setMessage(Messages.getMessage("Common.errorPassphrasesDontMatch"));
        }
    }
}
