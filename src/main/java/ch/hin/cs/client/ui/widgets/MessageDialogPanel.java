/*
 * Builds a message dialog body in a grid bag: an optional title row, one label row per line of the
 * message, an optional icon in the left column beside those rows, and a centered row of option
 * buttons below. Each button calls the given listener and records its option as the selected
 * action; until a click, the first option counts as selected.
 */
package ch.hin.cs.client.ui.widgets;

import ch.hin.cs.client.ui.support.SwingHelper;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class MessageDialogPanel extends JPanelView {
	
	private String selectedAction;

	public MessageDialogPanel(String title, String message, Icon icon, boolean equalWidth, String[] options, ActionListener listener) {
		
		super(new GridBagLayout());
		
		// y counts the rows used so far; with a title and a two-line message the labels take rows
		// 1 and 2, the icon spans rows 0 to 2, and the buttons go to row 3.
		int y = 0;
		
		if (title != null && !"".equals(title)) {
			
			addComponent(createLargeTextArea(title), new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
			++y;
		}

		// A message without a newline gives one label row; a null message throws
		// NullPointerException.
		String[] lines = message.split("\n");
		
		for (String string : lines) {
			addComponent(createLabel(string), new GridBagConstraints(1,y,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));
			++y;
		}
		
		if (icon != null) {
			addComponent(new IconPanel(icon).getComponent(), new GridBagConstraints(0,0,1,y,0.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH, new Insets(2,8,2,2),0,0));
		}
		
		JPanel buttonPanel = SwingHelper.createPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		addComponent(buttonPanel, new GridBagConstraints(0,y,2,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL, new Insets(2,2,2,2),0,0));

		// Width starts at 75 and height at 0; with equalWidth each button widens this to its
		// preferred size, and all buttons then get the largest width and height, so preferred
		// widths 60 and 90 both become 90.
		Dimension buttonDimension = new Dimension(75, 0);
		List<JButton> buttons = new LinkedList<JButton>();
		
		for (final String option : options) {
			final JButton button = createButton(option);
			
			button.addActionListener(listener);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectedAction = option;
				}
			});
			
			buttonPanel.add(button);
			
			if (equalWidth) {
				enlargeToFit(buttonDimension, button.getPreferredSize());
				buttons.add(button);
			}
		}
		
		for (JButton button : buttons) {
			button.setPreferredSize(buttonDimension);
		}
		
		// options must hold at least one entry, or this throws ArrayIndexOutOfBoundsException.
		selectedAction = options[0];
	}

	public String getSelectedAction() {
		
		return selectedAction;
	}

	void setSelectedAction(String selectedAction) {
		
		this.selectedAction = selectedAction;
	}

	private void enlargeToFit(Dimension container, Dimension component) {
		
		container.width = Math.max(container.width, component.width);
		container.height = Math.max(container.height, component.height);
	}
}
