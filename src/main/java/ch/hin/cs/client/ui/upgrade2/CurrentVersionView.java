/*
 * Framed panel showing the installed client version. It has a full-width version line, an optional
 * explanation line, and below them an icon beside a description area. Callers fill it through
 * setVersion, setExplanation and setDetails, and hideDetails hides the icon and description again.
 */
package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Zeigt die aktuell installierte Client-Version an.
 * 
 * 
 */
public class CurrentVersionView extends GridBagPanel {
	private JLabel versionLabel;

	private JLabel explanationLabel;

	private JLabel iconLabel;

	private JTextArea descriptionArea;

	public CurrentVersionView() {
		// The first two rows span both columns, and the width drops to one column further down so
		// the icon and description sit side by side.
		setGridWidth(2);
		setHorizontalExpand(true);
		versionLabel = addLabel(Messages
				.getMessage("CurrentVersionView.HINClientVersion"), true);
		nextRow();
		explanationLabel = addLabel("");
		nextRow();
		setHorizontalExpand(false);
		setGridWidth(1);
		iconLabel = addLabel("");
		nextColumn();
		setHorizontalExpand(true);
		descriptionArea = addTextArea3("");
		nextRow();
		getConstraints().gridheight = 1;
		nextRow();
		// This runs last because it colours descriptionArea, which must already exist.
		applyFrameStyle();
	}

	public void hideDetails() {
		iconLabel.setVisible(false);
		descriptionArea.setVisible(false);
	}

	public void setExplanation(String explanation) {
		// A null explanation hides the whole line instead of showing an empty one.
		if (explanation == null) {
			explanationLabel.setText("");
			explanationLabel.setVisible(false);
		} else {
			explanationLabel.setText(explanation);
			explanationLabel.setVisible(true);
		}
	}

	public void setVersion(String version) {
		versionLabel.setText(Messages.formatMessage(
				"CurrentVersionView.HINClientVersion", version));
	}

	/**
	 * Both parts are made visible again, which undoes hideDetails.
	 */
	public void setDetails(Icon icon, String details) {
		iconLabel.setIcon(icon);
		iconLabel.setVisible(true);
		descriptionArea.setText(details);
		descriptionArea.setVisible(true);
	}

	// Rahmen und Hintergrundfarben setzen
	private void applyFrameStyle() {
		getComponent()
				.setBorder(BorderFactory.createLineBorder(Theme.midGrayColor));
		getComponent().setBackground(Theme.pureWhiteColor);
		descriptionArea.setBackground(Theme.pureWhiteColor);
	}

}
