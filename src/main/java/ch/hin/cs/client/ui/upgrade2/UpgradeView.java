/*
 * Panel for one available client version. It shows a version line with a release-notes link on its
 * right, a description, an icon next to a details text, and a link to upgrade now. Callers set the
 * version, which fills both the version line and the upgrade link, along with the texts and the
 * commands behind the two links. The layout is a three-column grid, and width, expansion, anchor
 * and fill are set again before each component is added.
 */
package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Zeigt eine einzelne verfuegbare Client-Version.
 * 
 * 
 */
public class UpgradeView extends GridBagPanel {
	private JLabel versionLabel;

	private JTextArea descriptionArea;

	private JLabel iconLabel;

	private JTextArea detailsArea;

	private LinkLabel upgradeButton;

	private LinkLabel releaseNotesButton;

	public UpgradeView() {
		setGridWidth(2);
		setHorizontalExpand(true);
		getConstraints().anchor = GridBagConstraints.WEST;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		versionLabel = addLabel(
				Messages.getMessage("UpgradeView.HINClientVersion"), true);
		// Two column steps place the release-notes link in the third column, to the right of the
		// two-column version label.
		nextColumn();
		nextColumn();
		setGridWidth(1);
		setHorizontalExpand(false);
		getConstraints().anchor = GridBagConstraints.EAST;
		getConstraints().fill = GridBagConstraints.NONE;
		URL releaseNotesUrl = UpgradeView.class
				.getResource("/images/icon_release_notes.gif");
		releaseNotesButton = addLinkLabel(
				Messages.getMessage("UpgradeView.ReleaseNotes"), new ImageIcon(
						releaseNotesUrl));
		releaseNotesButton.setToolTipText(Messages
				.getMessage("UpgradeView.ReleaseNotes"));
		nextRow();
		// The description spans all three columns below the version line.
		setGridWidth(3);
		setHorizontalExpand(true);
		getConstraints().anchor = GridBagConstraints.WEST;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		descriptionArea = addTextArea3("");
		nextRow();
		getConstraints().gridheight = 1;
		nextRow();
		setGridWidth(1);
		setHorizontalExpand(false);
		getConstraints().anchor = GridBagConstraints.WEST;
		getConstraints().fill = GridBagConstraints.NONE;
		iconLabel = addLabel("");
		nextColumn();
		setGridWidth(1);
		setHorizontalExpand(true);
		getConstraints().anchor = GridBagConstraints.WEST;
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		detailsArea = addTextArea3("");
		nextRow();
		setGridWidth(3);
		getConstraints().gridheight = 1;
		nextRow();
		setGridWidth(3);
		setHorizontalExpand(true);
		getConstraints().anchor = GridBagConstraints.WEST;
		getConstraints().fill = GridBagConstraints.NONE;
		upgradeButton = addLinkLabel(Messages
				.getMessage("UpgradeView.UpgradeNowToVersion"));
	}

	public void hideDetails() {
		iconLabel.setVisible(false);
		detailsArea.setVisible(false);
	}

	/**
	 * Turning highlighting off only sets a light gray border, and the background colours stay as
	 * they were.
	 */
	public void setHighlighted(boolean highlight) {
		if (highlight) {
			getComponent().setBorder(
					BorderFactory.createLineBorder(Theme.silverColor));
			getComponent().setBackground(Theme.frostColor);
			descriptionArea.setBackground(Theme.frostColor);
			detailsArea.setBackground(Theme.frostColor);
		} else {
			getComponent().setBorder(
					BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		}
	}

	public void setDescription(String description) {
		descriptionArea.setText(description);
	}

	public void setReleaseNotesAction(Command action) {
		releaseNotesButton.setAction(action);
	}

	public void setUpgradeAction(Command action) {
		upgradeButton.setAction(action);
	}

	/**
	 * The same version string fills both the version label and the text of the upgrade link.
	 */
	public void setVersion(String version) {
		versionLabel.setText(Messages.formatMessage(
				"UpgradeView.HINClientVersion", version));
		upgradeButton.setText(Messages.formatMessage(
				"UpgradeView.UpgradeNowToVersion", version));
	}

	/**
	 * invalidate marks the layout as stale, so the next validation of the container lays it out
	 * again with the new visibility.
	 */
	public void setContentVisible(boolean visible) {
		getComponent().setVisible(visible);
		getComponent().invalidate();
	}

	/**
	 * Both parts are made visible again, which undoes hideDetails.
	 */
	public void setDetails(Icon icon, String details) {
		iconLabel.setIcon(icon);
		iconLabel.setVisible(true);
		detailsArea.setText(details);
		detailsArea.setVisible(true);
	}

}
