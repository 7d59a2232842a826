package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.views.CertificateDetailView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.security.cert.X509Certificate;

/**
 * Controller to maintain the {@link CertificateDetailView}.
 * 
 */
public class CertificateController extends AbstractStep<CertificateDetailView> {

    /**
     * Creates a new {@link CertificateController} passing in the certificate to display.
     * 
     * @param container
     *            the container where the certificate dialog is added to.
     * @param certificate
     *            the certificate to display.
     */
    public CertificateController(WizardHost container, X509Certificate certificate) {
        // The view is built from the certificate once. The displayed certificate cannot be changed
        // later.
        super(container, new CertificateDetailView(certificate));
    }

    /**
     * Registers this controller as a listener of the certificate detail view's actions when the step is entered.
     */
    @Override
    public void enter() {
        super.enter();

        // Registration happens after the base step has entered, and is repeated each time the step
        // is entered.
        page.getActionController().addListener(this);
    }
}
