/*
 * Panel listing client versions. A titled section shows the installed version, whose content
 * callers put into the top panel. A second titled section holds the available upgrades, with a
 * hidden status text above a scrollable list panel, and a close button sits at the bottom. Callers
 * add entries to getListPanel, can change the scroll view's content and restore it with
 * resetVersionList, and can show or clear a status note.
 */
package ch.hin.cs.client.ui.upgrade2;

import ch.hin.cs.client.ui.support.SwingHelper;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;
import ch.hin.cs.client.ui.widgets.JPanelView;
import ch.hin.cs.client.ui.widgets.TitledSeparator;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zeigt eine Liste von Upgrades.
 * 
 * 
 */
public class UpgradeListView extends GridBagPanel {
	private JScrollPane listScroll;

	private JPanelView versionList;

	private JPanel topPanel = new JPanel();

	private JPanel listPanel = SwingHelper.createGridPanel();

	private JTextArea statusArea;

	public UpgradeListView() {
		setHorizontalExpand(true);
		addComponent(new TitledSeparator(Messages
				.getMessage("UpgradeListView.CurrentlyInstalledVersion")));
		nextRow();
		// BOTH fill lets the top panel fill its whole cell. It is set back to HORIZONTAL for the
		// separator below.
		getConstraints().fill = GridBagConstraints.BOTH;
		topPanel.setLayout(new BorderLayout());
		addComponent(topPanel);
		nextRow();
		addVerticalSpace(10);
		nextRow();
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		addComponent(new TitledSeparator(Messages
				.getMessage("UpgradeListView.AvailableUpgrades")));
		nextRow();
		// This area stays hidden until showMessage shows text, and clearMessage hides it again.
		statusArea = addTextArea3("");
		statusArea.setVisible(false);
		nextRow();

		// Die Liste der Versionen in einem Scroll-Bereich
		versionList = new JPanelView(SwingHelper.createListPanel(),
				new BorderLayout()) {
			{
				((JPanel) getComponent()).add(listPanel, BorderLayout.CENTER);
			}
		};
		// Only the scroll area gets vertical expansion, so it takes any extra height. Both
		// settings are reset right after so the rows below stay compact.
		getConstraints().fill = GridBagConstraints.BOTH;
		setVerticalExpand(true);
		listScroll = createScrollPane();
		listScroll.setBorder(null);
		listScroll.getViewport().add(versionList.getComponent());
		addComponent(listScroll);
		getConstraints().fill = GridBagConstraints.HORIZONTAL;
		setVerticalExpand(false);
		nextRow();
		addVerticalSpace(1);

		nextRow();
		addComponent(new ButtonAction(createCloseButton(), true, true));
		nextRow();
		addVerticalSpace(1);
	}

	/**
	 * Nachricht wieder verstecken.
	 */
	public void clearMessage() {
		statusArea.setText("");
		statusArea.setVisible(false);
	}

	/**
	 * Panel fuer die Liste der Updates, innerhalb des Scroll-Bereichs.
	 */
	public JPanel getListPanel() {
		return listPanel;
	}

	/**
	 * Panel oberhalb der Liste. Dieses wird zu {@link #getComponent()}
	 * hinzugefuegt.
	 */
	public JPanel getTopPanel() {
		return topPanel;
	}

	@Override
	public void deactivate() {
		super.deactivate();
		// The root pane is null while the panel is not inside a window, so the default button is
		// only cleared when there is one.
		JRootPane rootPane = getComponent().getRootPane();
		if (rootPane != null) {
			rootPane.setDefaultButton(null);
		}
	}

	public void resetVersionList() {
		listScroll.getViewport().setView(versionList.getComponent());
	}

	public void setShowHiddenVersionsAction(Command action) {
		// The action is bound to Ctrl+Shift+Alt+H.
		bindKeyAction(KeyEvent.VK_H,
				InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK | InputEvent.ALT_MASK,
				"showHiddenVersionsAction", action);
	}

	public void showMessage(String message) {
		statusArea.setText(message);
		statusArea.setVisible(true);
	}
}
