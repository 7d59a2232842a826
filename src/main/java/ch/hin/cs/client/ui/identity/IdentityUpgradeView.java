/*
 * Panel that asks the user to upgrade an identity through a web page and then lets them continue.
 * Callers fill the two text lines with setIdentityName, give the page with setUrl and turn an
 * error note on or off with setError. The action button passes the stored URL to the platform's
 * desktop opener. The default button stays disabled until that button has been pressed.
 */
package ch.hin.cs.client.ui.identity;

import ch.hin.cs.client.application.platform.Platform;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.ValidatedButton;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * Fordert den Benutzer auf, seine Identitaet ueber eine URL zu aktualisieren.
 */
public class IdentityUpgradeView extends GridBagPanel {
	private static final Logger LOG = Logger.getLogger(IdentityUpgradeView.class);

	private JLabel firstTextLabel;

	private JLabel secondTextLabel;

	private String identityName;

	// URL die geoeffnet werden soll
	private String url;

	// Fehler anzeigen
	private boolean error;

	private ValidatedButton actionButton;

	public IdentityUpgradeView() {
		addTextArea(Messages.getMessage("IdentityUpgradeView.title"));
		nextRow();
		addSpacer();
		// Both text labels start empty, and they stay blank unless setIdentityName fills them.
		firstTextLabel = addLabel("");
		nextRow();
		addSpacer();
		secondTextLabel = addLabel("");
		nextRow();
		addSpacer();
		actionButton = createButton(Messages
				.getMessage("IdentityUpgradeView.buttonCaption"));
		actionButton.setAction(new Command() {
			@Override
			public void execute() {
				// The default button is enabled before the URL is opened, so the user can go on
				// even when openUrl returns early or only logs a failure.
				getActionController().getDefaultButton().setEnabled(true);
				openUrl();
			}
		});
		addComponent(actionButton);
		nextRow();
		addSpacer();
		addMessageArea();
		addComponent(new DualButtonAction(createNextButton(), createCancelButton()));
		// This is disabled here so the next step can only be reached after the action button has
		// been pressed once.
		getActionController().getDefaultButton().setEnabled(false);
		setFocusComponent(actionButton);
	}

	private void openUrl() {
		// A null or empty URL does nothing, for example when setUrl was never called.
		if (url == null || url.length() == 0) {
			return;
		}
		Platform driver = ServiceLocator.getService(Platform.class);
		if (driver != null) {
			DesktopOpener desktop = driver.createDesktop();
			if (desktop != null) {
				try {
					desktop.browse(url);
				} catch (DesktopException ex) {
					// An opening failure is only logged, and the user sees no message for it.
					LOG.error("Cannot open the URL: " + url, ex);
				}
			}
		}
	}

	public void setIdentityName(String identityName) {
		this.identityName = identityName;
		firstTextLabel.setText(Messages.formatMessage("IdentityUpgradeView.text1", this.identityName));
		secondTextLabel.setText(Messages.formatMessage("IdentityUpgradeView.text2", this.identityName));
	}

	public void setUrl(String identityUpgradeUrl) {
		this.url = identityUpgradeUrl;
	}

	/**
	 * Signalisiert, ob ein Fehler aufgetreten ist.
	 * 
	 * @param error
	 *            <code>true</code> wenn ein Fehler aufgetreten ist
	 */
	public void setError(boolean error) {
		this.error = error;
		if (this.error) {
			setMessage(Messages.getMessage("IdentityUpgradeView.errorMessage"));
		} else {
			setMessage("");
		}
	}

}
