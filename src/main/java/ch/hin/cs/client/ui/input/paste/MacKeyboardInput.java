package ch.hin.cs.client.ui.input.paste;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;

/**
 * Pastes with Command (META) instead of Control. Copying and typing are inherited.
 */
public class MacKeyboardInput extends RobotKeyboardInput
{

	private static final Logger LOG = Logger.getLogger(MacKeyboardInput.class);

	@Override
	protected void pasteClipboard(boolean sendEnter)
	{
		try
		{
			// A new Robot is created for each paste, without the auto delay set in the superclass.
			Robot robot = new Robot();
			robot.keyPress(KeyEvent.VK_META);
			robot.keyPress(KeyEvent.VK_V);
			robot.keyRelease(KeyEvent.VK_V);
			robot.keyRelease(KeyEvent.VK_META);
			if (sendEnter)
			{
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			}
		}
		catch (AWTException e)
		{
			LOG.warn("Could not paste from system keyboard (AWT robot initialization failed)", e);
		}
	}
}
