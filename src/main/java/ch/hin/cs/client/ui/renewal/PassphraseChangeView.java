/*
 * Panel for changing a passphrase: an optional old passphrase, then a new one and its repeat. Each
 * of the two new fields has its own validator built from the same rule. Every message key is the
 * given prefix plus a fixed suffix, so one layout serves several flows. For example, the prefix
 * "renew" gives the key "renew.passphraseTitle". The getters read each field's current content as
 * characters.
 */
package ch.hin.cs.client.ui.renewal;

import ch.hin.cs.client.passphrase.PassphraseRule;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.validation.PassphraseValidator;
import ch.hin.cs.client.ui.widgets.DualButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.CapsLockPasswordField;

/**
 * Fragt den Benutzer nach Passphrase (altes, neues und wiederholen).
 *
 */
public class PassphraseChangeView extends GridBagPanel {

	private CapsLockPasswordField newPassphraseField;

	private CapsLockPasswordField repeatPassphraseField;

	private CapsLockPasswordField oldPassphraseField;

	public PassphraseChangeView(PassphraseRule passphraseRule,
			String organizationName, String messagePrefix, boolean showOld) {
		addTextArea(
				Messages.getMessage(buildKey(messagePrefix, ".passphraseTitle")));
		nextRow();
		addSpacer();

		// When showOld is false, the old field is still created but not placed in the layout, and
		// its text is emptied. getOldPassphrase then reads an empty field.
		if (showOld) {
			addLabel(Messages.getMessage(buildKey(messagePrefix, ".instructions"), organizationName));
			nextRow();
			addSpacer();
			oldPassphraseField = addPasswordField("renew.passphrase.old");
			nextRow();
			addSpacer();
		} else {
			oldPassphraseField = createPasswordField("renew.passphrase.old");
			oldPassphraseField.setText("");
		}
		addSpacer();
		addSpacer();
		addSpacer();
		addTextArea(
				Messages.getMessage(buildKey(messagePrefix, ".newPassphraseExplanation")),
				Theme.alertRedColor);
		nextRow();
		addTextArea3(Messages.getMessage(buildKey(messagePrefix, ".newPassphraseLabel")));
		nextRow();
		newPassphraseField = addPasswordField("renew.passphrase.new");
		// The two new fields are validated separately, and nothing in this class checks that the
		// two entries match.
		newPassphraseField.setValidator(addValidator(
				new PassphraseValidator(passphraseRule)));
		nextRow();
		addSpacer();
		addTextArea3(Messages.getMessage(buildKey(messagePrefix, ".newPassphraseAgainLabel")));
		nextRow();
		repeatPassphraseField = addPasswordField("renew.passphrase.repeat");
		repeatPassphraseField.setValidator(addValidator(
				new PassphraseValidator(passphraseRule)));
		nextRow();
		addMessageArea();
		addComponent(new DualButtonAction(createNextButton(), createCancelButton()),
				true);

	}

	private String buildKey(String prefix, String messageKey) {
		return prefix + messageKey;
	}

	public char[] getNewPassphrase() {
		return newPassphraseField.getPassword();
	}

	public char[] getRepeatPassphrase() {
		return repeatPassphraseField.getPassword();
	}

	public char[] getOldPassphrase() {
		return oldPassphraseField.getPassword();
	}

}
