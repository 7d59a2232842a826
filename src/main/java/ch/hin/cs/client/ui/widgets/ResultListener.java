/*
 * Callback that receives the result a step or wizard reports.
 */
package ch.hin.cs.client.ui.widgets;

public interface ResultListener {
	
	public void onResult(WizardResult result);

}
