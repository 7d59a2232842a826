/*
 * Hosts wizard views: shows, finishes and refreshes pages, and shows the window.
 */
package ch.hin.cs.client.ui.widgets;

public interface WizardHost {

	void refreshPage();

	void showPage(WizardStepView content);
	
	void finishPage(WizardStepView content);

	void showWindow();

}
