package ch.hin.cs.client.ui.controller;

/**
 * Notified when a different window should serve as the model.
 */
public interface ModelChangeListener
{
	/**
	 * Will be invoked if a new window was used.
	 * 
	 * @param model
	 *            the new model
	 */
	public void onModelChanged(FrameWindow model);
}
