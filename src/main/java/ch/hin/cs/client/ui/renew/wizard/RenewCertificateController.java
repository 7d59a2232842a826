package ch.hin.cs.client.ui.renew.wizard;

import ch.hin.cs.client.identity2.RestrictedCertificateRenewer;
import ch.hin.cs.client.ui.account.CertificateAccount;
import ch.hin.cs.client.ui.renew.RenewIdentityController;
import ch.hin.cs.client.ui.renewal.RenewAccountProgressView;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * This type performs the creation of a new certificate.
 */
public class RenewCertificateController extends RenewIdentityController {
    /**
     * Creates a <code>RenewCertificateController</code>.
     *
     * @param renewIdentityData the identity associated with this workflow step.
     * @param renewCertificate  the operation initiating the creation of a new certificate.
     * @param window            the window to be associated.
     */
    public RenewCertificateController(final CertificateAccount renewIdentityData,
                                      final RestrictedCertificateRenewer renewCertificate, final WizardHost window) {
        // A new progress view is created for each controller.
        this(renewIdentityData, renewCertificate, window, new RenewAccountProgressView());
    }

    /**
     * Creates a <code>RenewCertificateController</code> with the given view.
     *
     * @param renewIdentityData the identity associated with this workflow step.
     * @param renewAccount      the operation initiating the creation of a new certificate.
     * @param window            the window to be associated.
     * @param progressView      the associated view.
     */
    RenewCertificateController(final CertificateAccount renewIdentityData,
                               final RestrictedCertificateRenewer renewAccount, final WizardHost window,
                               final RenewAccountProgressView progressView) {
        // The prefix builds the resource keys of the error messages, e.g.
        // "RenewCertificateController.hin.Error.RenewError".
        super(renewIdentityData, renewAccount, window, progressView, "RenewCertificateController.hin");
    }
}
