package ch.hin.cs.client.ui.renew.wizard;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.account.CertificateAccount;
import ch.hin.cs.client.ui.controller.KeyStoreInspector;
import ch.hin.cs.client.ui.renew.PassphraseRenewController;
import ch.hin.cs.client.ui.renewal.PassphraseChangeView;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.IOException;

/**
 * A controller which sets up the password renewal for the certificate renewal workflow.
 */
public class DefaultPassphraseRenewController extends PassphraseRenewController {
    /**
     * Creates the controller.
     *
     * @param renewData the certificate about to be renewed.
     * @param window    the window to be associated.
     */
    public DefaultPassphraseRenewController( final CertificateAccount renewData, final WizardHost window,
                                             final PassphraseRule passphraseChecker,
                                             final KeyStoreInspector keyStoreHelper ) {
        // renewData is used here before the superclass checks, so a null renewData ends in a
        // NullPointerException instead of IllegalArgumentException.
        this( renewData, window, passphraseChecker,
                new PassphraseChangeView( passphraseChecker, renewData.getAccount().getLoginName(),
                                          "RenewPassphraseView.hin", true ), keyStoreHelper );
    }

    /**
     * Creates the controller with the given view.
     *
     * @param renewData the certificate about to be renewed.
     * @param window    the window to be associated.
     */
    DefaultPassphraseRenewController( final CertificateAccount renewData, final WizardHost window,
                                      final PassphraseRule passphraseChecker, final PassphraseChangeView view,
                                      final KeyStoreInspector keyStoreHelper ) {
        // All arguments except renewData are null-checked in the superclass.
        super( renewData, window, passphraseChecker, view, keyStoreHelper );
    }

    /**
     * {@inheritDoc}
     * <p/>
     * The passphrase is checked against the key store of the account.
     */
    @Override
    protected boolean checkOldPassphrase( final char[] oldPassphrase ) throws IOException {
        // The old passphrase is checked against the key store of the account's user, not the login
        // name.
        return getKeyStoreHelper().checkKeyStorePassphrase( getRenewData().getAccount().getKeyStorePath(),
                                                            oldPassphrase );
    }
}
