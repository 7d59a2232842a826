/*
 * Lays out an identity chooser as stacked rows: a heading and a panel for the active identity, a
 * spacer, a heading with the count of further identities, a scroll pane around a vertical stack
 * for those identities, and a cancel button between small spacers. The panel only builds the
 * containers, and callers put content into them through the two getters. updateFurtherIdentities
 * and deactivate both return the scroll position to the top.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.TitledSeparator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.StringUtils;

/**
 * Shows the active identity and a scrollable list of further identities.
 */
public class IdentityListPanel extends GridBagPanel {

	private JScrollPane scrollPane;
	private JPanelView contentContainer;
	private TitledSeparator furtherIdentitiesLabel;
	private JPanel activeIdentityPanel = SwingHelper.createNamedPanel("identities.active_identity_panel");
	private JPanel furtherIdentitiesPanel = SwingHelper.createGridPanel();

	public IdentityListPanel(int identityCount) {
		setHorizontalExpand(true);
		addComponent(new TitledSeparator(Messages.getMessage("IdentityListView.ActiveIdentity")));

		// display the active identity
		nextRow();
		// The active identity panel fills its cell in both directions and uses BorderLayout, so
		// whatever is placed in it can take the whole area.
		getConstraints().fill = GridBagConstraints.BOTH;
		activeIdentityPanel.setLayout(new BorderLayout());
		addComponent(activeIdentityPanel);
		nextRow();
		addComponent(createSpacer(10));

		// display the available identities
		nextRow();
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		// Kept so updateFurtherIdentities can rewrite the count later.
		furtherIdentitiesLabel = addComponent(new TitledSeparator(
			Messages.formatMessage("IdentityListView.FurtherIdentities", identityCount)));

		// Create the panel with the furtherIdentitiesPanel as the central content:
		nextRow();
		// The instance initializer runs after the JPanelView constructor. It places the identity
		// stack in the center of the list panel that becomes the scroll pane's view.
		contentContainer = new JPanelView(SwingHelper.createListPanel(), new BorderLayout()) { {
			((JPanel)getComponent()).add(furtherIdentitiesPanel, BorderLayout.CENTER);
		} };
		getConstraints().fill = GridBagConstraints.BOTH;
		setVerticalExpand(true);
		scrollPane = createScrollPane();
		scrollPane.setBorder(null);
		scrollPane.getViewport().add(contentContainer.getComponent());
		addComponent(scrollPane);

		// display the cancel button
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		// Vertical expansion is switched back off for the rows under the scroll pane.
		setVerticalExpand(false);
		nextRow();
		addComponent(createSpacer(1));
		nextRow();
		addComponent(new ButtonAction(createCancelButton(), true, true));
		nextRow();
		addComponent(createSpacer(1));
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// Clearing the root pane's default button means Enter no longer presses the previous
		// default button while this view is inactive.
		getComponent().getRootPane().setDefaultButton(null);

		// Set scroll pane to top
		scrollToTop();
	}

	public JPanel getFurtherIdentitiesPanel() {
		return furtherIdentitiesPanel;
	}

	public JPanel getActiveIdentityPanel() {
		return activeIdentityPanel;
	}

	public void updateFurtherIdentities(int identityCount) {
		String msg = Messages.formatMessage("IdentityListView.FurtherIdentities", identityCount);
		// Only a changed heading resets scrolling; e.g. going from 3 to 4 identities rewrites the
		// text and jumps to the top, while the same count leaves the position alone.
		if (!StringUtils.equals(furtherIdentitiesLabel.getLabel(), msg)) {
			furtherIdentitiesLabel.setLabel(msg);

			// Set scroll pane to top
			scrollToTop();
		}
	}

	private void scrollToTop() {
		// Queued on the event dispatch thread, so it also works when called from another thread
		// and runs after events already waiting there.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
	}
}
