package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.widgets.ButtonAction;
import ch.hin.cs.client.ui.widgets.GridBagPanel;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Progress page: a heading, a hint, a progress bar, a status line, the message area and a cancel
 * button. Subclasses give the heading and the hint; they are read once, in the constructor.
 */
public abstract class AbstractProgressView extends GridBagPanel {

	private JProgressBar progressBar;

	private JLabel statusLabel;

	public AbstractProgressView() {
		addTextArea(getTitle());
		nextRow();
		addSpacer();

		addTextArea3(getDescription());
		nextRow();
		addSpacer();

		// The bar runs without a known end until a controller reports a percentage.
		progressBar = addProgressBar();
		progressBar.setIndeterminate(true);
		nextRow();

		statusLabel = addLabel("");
		nextRow();
		addMessageArea();

		// The controllers treat the button's OK as a cancellation of their step.
		addComponent(new ButtonAction(createCancelButton()));
	}

	public abstract String getTitle();

	public abstract String getDescription();

	public void setIndeterminate(boolean indeterminate) {
		progressBar.setIndeterminate(indeterminate);
	}

	/**
	 * @param percent a value from 0 to 100
	 */
	public void setProgress(int percent) {
		progressBar.setValue(percent);
	}

	public void setStatus(String status) {
		statusLabel.setText(status);
	}
}
