package ch.hin.cs.client.ui.renew;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.account.CertificateAccount;
import ch.hin.cs.client.ui.controller.KeyStoreInspector;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.renewal.PassphraseChangeView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.io.IOException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Controller to change the passphrase within the renew wizard.
 *
 * @see CertificateAccount
 * @see PassphraseChangeView
 */
public abstract class PassphraseRenewController extends AbstractStep<PassphraseChangeView> {
    /**
     * Stores the submitted passphrases.
     */
    private CertificateAccount renewData;
    /**
     * Defines the rules of a valid passphrase.
     */
    private PassphraseRule passphraseChecker;
    /**
     * Used to validate passphrases.
     */
    private KeyStoreInspector keyStoreHelper;

    /** The logger */
    private static final Logger log = Logger.getLogger( PassphraseRenewController.class );

    /**
     * Creates a <code>PassphraseRenewController</code>.
     *
     * @param renewData         the renewed object.
     * @param window            the window to be associated.
     * @param passphraseChecker utility to validate the strength of a passphrase.
     */
    protected PassphraseRenewController(final CertificateAccount renewData, final WizardHost window,
                                        final PassphraseRule passphraseChecker, final PassphraseChangeView view,
                                        final KeyStoreInspector keyStoreHelper) {
        // The superclass must be called first, so the arguments are checked only afterwards.
        super( window, view );
        if ( renewData == null ) {
            throw new IllegalArgumentException( "The RenewData must not be 'null'!" );
        }
        if ( passphraseChecker == null ) {
            throw new IllegalArgumentException( "The PassphraseStrengthChecker must not be 'null'!" );
        }
        if( view == null ) {
            throw new IllegalArgumentException( "The RenewPassphraseView must not be 'null'!" );
        }
        if ( keyStoreHelper == null ) {
            throw new IllegalArgumentException( "The KeyStoreHelper must not be 'null'!" );
        }
        this.renewData = renewData;
        this.passphraseChecker = passphraseChecker;
        // The page is set by the superclass constructor, so registering here is possible once it
        // returns.
        page.getActionController().addListener( this );
        this.keyStoreHelper = keyStoreHelper;
    }

    /**
     * Checks whether the old password is correct.
     *
     * @param oldPass old passphrase
     * @return <code>true</code> if the old passphrase is correct.
     */
    protected abstract boolean checkOldPassphrase( char[] oldPass ) throws IOException;

    /**
     * {@inheritDoc}
     * <p/>
     * The old passphrase must be correct, both new passes must be equal and their strength is validated, calling the
     * checker.
     */
    @Override
    public void completeOk() {
        final char[] oldPass = page.getOldPassphrase();
        final char[] newPass1 = page.getNewPassphrase();
        final char[] newPass2 = page.getRepeatPassphrase();
        try {
            // The old passphrase is checked first; if it is wrong, no message about the new ones
            // is shown.
            if ( ! checkOldPassphrase( oldPass ) ) {
                page.setMessage( Messages.getMessage( "RenewPassphraseController.oldPassphraseNotCorrect" ) );
            } else if ( Arrays.equals( newPass1, newPass2 ) ) {
                // The strength rule is applied only after both entries match.
                if ( passphraseChecker.isSatisfiedBy( newPass1 ) ) {
                    // The old passphrase is stored before the new one, and both before the step
                    // completes.
                    renewData.setPreviousPassword( oldPass );
                    renewData.setPassword( newPass1 );
                    super.completeOk();
                } else {
                    // The rule itself supplies the text explaining why the passphrase failed.
                    page.setMessage( passphraseChecker.describeFailure( newPass1 ) );
                }
            } else {
                page.setMessage( Messages.getMessage( "Common.errorPassphrasesDontMatch" ) );
            }
        } catch ( final IOException e ) {
            log.error( e.getMessage(), e );
            page.setMessage( Messages.getMessage( "RenewPassphraseController.errorLoadKeystore" ) );
        }
    }

    /**
     * Returns the renew data.
     *
     * @return the renew data.
     */
    protected CertificateAccount getRenewData() {
        return this.renewData;
    }

    /**
     * Returns the key store helper.
     *
     * @return the key store helper.
     */
    protected KeyStoreInspector getKeyStoreHelper() {
        return this.keyStoreHelper;
    }
}
