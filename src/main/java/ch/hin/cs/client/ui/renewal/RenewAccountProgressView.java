/*
 * Progress view for registering the user account during renewal; it only supplies the localized
 * title and description to its progress-view base class.
 */
package ch.hin.cs.client.ui.renewal;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.AbstractProgressView;

/**
 * Zeigt eine Progress-Bar beim Registrieren des Benutzerkontos.
 */
public class RenewAccountProgressView extends AbstractProgressView {

	@Override
	public String getTitle() {
		return Messages
				.getMessage("RenewHinCertificateGenerationView.benutzerkonto");
	}

	@Override
	public String getDescription() {
		return Messages
				.getMessage("RenewHinCertificateGenerationView.benutzerkontoWirdRegistriert");
	}

}
