package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Progress texts: getTitle gives the heading, getDescription the explanatory hint.
 */
public class ValidateCertificateView extends AbstractProgressView {
    @Override
    public String getTitle() {
        return Messages.getMessage("ValidateCertificateView.identityIsValidating");
    }

    @Override
    public String getDescription() {
        return Messages.getMessage("ValidateCertificateView.takesTime");
    }
}
