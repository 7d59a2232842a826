/*
 * Receives requests to move to the step of a given class.
 */
package ch.hin.cs.client.ui.widgets;

public interface StepNavigator {

	void navigate(Class<? extends Step> step);

}
