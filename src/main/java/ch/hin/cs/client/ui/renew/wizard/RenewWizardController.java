package ch.hin.cs.client.ui.renew.wizard;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.identity2.RestrictedCertificateRenewer;
import ch.hin.cs.client.ui.account.CertificateAccount;
import ch.hin.cs.client.ui.controller.AbstractWizard;
import ch.hin.cs.client.ui.controller.ChecksEnabledController;
import ch.hin.cs.client.ui.controller.DialogWindow;
import ch.hin.cs.client.ui.controller.FrameWindow;
import ch.hin.cs.client.ui.controller.ImportIdentityMessageController;
import ch.hin.cs.client.ui.controller.KeyStoreInspector;
import ch.hin.cs.client.ui.controller.ValidateCertificateController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

/**
 * The wizard implementing the workflow. It is comprised of the following steps:
 * <ul>
 * <li>an introduction, shown only when a key compromise is reported.</li>
 * <li>an input form asking for the new passphrase.</li>
 * <li>a validation of the certificate to be renewed.</li>
 * <li>a view showing the progress of the creation of a new certificate.</li>
 * <li>the validation page once more.</li>
 * <li>a view confirming the end of this workflow.</li>
 * </ul>
 *
 */
public class RenewWizardController extends AbstractWizard {
    /**
     * The introduction page, shown when a key compromise is reported.
     */
    private ImportIdentityMessageController introPage;

    /**
     * The select passphrase page.
     */
    private DefaultPassphraseRenewController passphrasePage;

    /**
     * The Page to trigger the renewal workflow.
     */
    private RenewCertificateController upgradePage;

    /**
     * Used by the validation page.
     */
    private CertificateAuthenticator identityRegistry;

    /**
     * The operation backing this workflow.
     */
    private RestrictedCertificateRenewer upgradeService;

    /**
     * Checks passphrases.
     */
    private PassphraseRule strengthChecker;

    /**
     * Confirms the end of the workflow.
     */
    private ImportIdentityMessageController confirmationPage;

    /**
     * The page validating the certificate about to be renewed.
     */
    private ValidateCertificateController summaryPage;

    /**
     * Used to validate passphrases.
     */
    private KeyStoreInspector keyStoreHelper;


    /**
     * Creates a <code>RenewWizardController</code>.
     *
     * @param certificateRenewer used by the validation page.
     * @param upgradeService     operation corresponding to the renewal.
     * @param strengthChecker    checks the strength of passphrases.
     * @param keyStoreHelper     used to validate passphrases.
     */
    public RenewWizardController( final CertificateAuthenticator certificateRenewer,
                                  final RestrictedCertificateRenewer upgradeService,
                                  final PassphraseRule strengthChecker, final KeyStoreInspector keyStoreHelper ) {
        // All dependencies are only stored; pages are built in showWizard.
        this.identityRegistry = certificateRenewer;
        this.upgradeService = upgradeService;
        this.strengthChecker = strengthChecker;
        this.keyStoreHelper = keyStoreHelper;
    }

    /**
     * Shows the wizard with the necessary steps.
     *
     * @param frame       the main frame.
     * @param profile     the identity to be renewed.
     * @param certificate the certificate to be renewed.
     */
    public void showWizard( final FrameWindow frame, final Identity profile, final RevocationReason certificate ) {
        // The dialog must exist first because every page is built on its panel.
        wizard = new DialogWindow( frame, Messages.getMessage( getTitleKey( certificate ) ) );
        final CertificateAccount renewData = new CertificateAccount();
        renewData.setAccount( profile );
        renewData.setCertificate( certificate );
        // The renewal data is locked before any page receives it.
        renewData.setLocked( true );
        // The introduction page appears only for the key compromise case, with the same title key
        // as the dialog.
        if ( RevocationReason.KEY_COMPROMISE.equals( certificate ) ) {
            introPage = new ImportIdentityMessageController( getTitleKey( certificate ),
                                                             "RenewWizard.NotifyLossIntroDescription", null,
                                                             false, wizard.getPanel() );
            wizard.addController( introPage );
        }
        // Pages are added in the order they are shown.
        passphrasePage = new DefaultPassphraseRenewController( renewData, wizard.getPanel(), strengthChecker,
                                                               keyStoreHelper );
        wizard.addController( passphrasePage );
        summaryPage = new ValidateCertificateController( renewData, identityRegistry, wizard.getPanel() );
        wizard.addController( summaryPage );
        // The renewal page follows the first validation page and works on the same renewal data.
        upgradePage = new RenewCertificateController( renewData, upgradeService , wizard.getPanel() );
        wizard.addController( upgradePage );
        // The same validation page instance is added again, so it is shown before and after the
        // renewal on the same data.
        wizard.addController( summaryPage );
        // The login name is passed as the message parameter of the confirmation.
        confirmationPage = new ChecksEnabledController( "RenewWizard.confirmationTitle",
                                                        "RenewWizard.confirmationMessage",
                                                        new String[] { profile.getLoginName() }, wizard.getPanel() );
        wizard.addController( confirmationPage );
        wizard.show();
    }

    /**
     * Returns the title key for the key compromise case, otherwise the renewal title key.
     */
    private String getTitleKey( final RevocationReason certificate ) {
        if ( RevocationReason.KEY_COMPROMISE.equals( certificate ) ) {
            return "RenewWizard.TitleNotifyLoss";
        }
        return "RenewWizard.TitleRenewIdentity";
    }

}
