/*
 * Lifecycle of a wizard step: enter, leave, dispose, and result listeners.
 */
package ch.hin.cs.client.ui.widgets;

public interface Step {

	public abstract void enter();

	public abstract void leave();

	public abstract void dispose();

	public abstract void addListener(ResultListener resultListener);

}
