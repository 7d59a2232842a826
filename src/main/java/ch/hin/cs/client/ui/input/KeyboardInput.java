package ch.hin.cs.client.ui.input;

/**
 * Delivers text to the window that has keyboard focus, through the system clipboard or simulated
 * key presses.
 */
public interface KeyboardInput
{
	/**
	 * Place the text in the clipboard and simulates pressing ctrl+v.
	 * 
	 * @param text
	 *            the text which should be pasted
	 * @param sendEnter
	 *            if true, an "ENTER" is sent as well after the text.
	 */
	public void pasteText(String text, boolean sendEnter);

	/**
	 * Sends ctrl+q, the given digits and ENTER to the System's keyboard queue but does not copy them to the
	 * clipboard.
	 * 
	 * @param text
	 *            the digits which should be typed
	 */
	public void typeDigits(String text);

	/**
	 * Places the text into the clipboard without using the system keyboard.
	 * 
	 * @param text
	 *            the text which should be copied
	 */
	public void copyText(String text);

}
