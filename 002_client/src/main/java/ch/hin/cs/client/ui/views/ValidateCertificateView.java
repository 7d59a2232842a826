package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Progress texts: dispose gives the heading, requestFocus2 the explanatory hint.
 */
public class ValidateCertificateView extends AbstractProgressView {
    @Override
    public String dispose() {
        return Messages.getMessage("ValidateCertificateView.identityIsValidating");
    }

    @Override
    public String requestFocus2() {
        return Messages.getMessage("ValidateCertificateView.takesTime");
    }
}
