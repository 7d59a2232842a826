/*
 * Callback that accepts an action controller.
 */
package ch.hin.cs.client.ui.widgets;

public interface StepListener {
	
	public void accept(ActionController c);

}
