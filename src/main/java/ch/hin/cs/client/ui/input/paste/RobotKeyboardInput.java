package ch.hin.cs.client.ui.input.paste;

import ch.hin.cs.client.ui.input.KeyboardInput;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;

import org.apache.log4j.Logger;

public class RobotKeyboardInput implements KeyboardInput
{

	private static final Logger LOG = Logger.getLogger(RobotKeyboardInput.class);

	private Robot robot = null;

	public RobotKeyboardInput()
	{
		try
		{
			// If the Robot cannot be created, robot stays null and pasting only logs a warning.
			robot = new Robot();
			// Waits 5 ms after each generated event.
			robot.setAutoDelay(5);
		}
		catch (AWTException e)
		{
			LOG.warn("Could not paste from system keyboard (AWT robot initialization failed)", e);
		}
	}

	@Override
	public void pasteText(String text, boolean sendEnter)
	{
		copyToClipboard(text);
		pasteClipboard(sendEnter);
	}

	@Override
	public void typeDigits(String text)
	{
		typeIntoQueue(text);
	}

	@Override
	public void copyText(String text)
	{
		copyToClipboard(text);
	}

	private void copyToClipboard(String text)
	{
		Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The owner callback is empty because losing clipboard ownership needs no action.
		cp.setContents(new StringSelection(text), new ClipboardOwner()
		{
			@Override
			public void lostOwnership(Clipboard clipboard, Transferable item)
			{
			}
		});
	}

	protected void pasteClipboard(boolean sendEnter)
	{
		if (robot != null)
		{
			// Control is held while V is pressed, so the target sees ctrl+V. The keys are released
			// in reverse order.
			robot.keyPress(KeyEvent.VK_CONTROL);
			robot.keyPress(KeyEvent.VK_V);
			robot.keyRelease(KeyEvent.VK_V);
			robot.keyRelease(KeyEvent.VK_CONTROL);

			if (sendEnter)
			{
				robot.keyPress(KeyEvent.VK_ENTER);
				robot.keyRelease(KeyEvent.VK_ENTER);
			}
		}
		else
		{
			LOG.warn("no robot could be created - noop");
		}
	}

	private void typeIntoQueue(String text)
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("sending ctrl-q + '" + text + "' + ENTER to the keyboard queue");
		}
		// ctrl+q is sent first, then the digits, then ENTER.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_Q);
		robot.keyRelease(KeyEvent.VK_Q);
		robot.keyRelease(KeyEvent.VK_CONTROL);

		// simulate typing
		typeDigitsOnly(text);
		// finish with ENTER
		robot.keyPress(KeyEvent.VK_ENTER);
		robot.keyRelease(KeyEvent.VK_ENTER);
	}

	private void typeDigitsOnly(String text)
	{
		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			// The whole string is checked first, so a non-digit types nothing at all. ctrl+q and
			// ENTER are still sent by typeIntoQueue.
			if (c < '0' || c > '9')
			{
				LOG.error("trying to send string to the keyboard which does not only contain digits: '" + text + "'");
				return;
			}
		}
		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);
			// The key codes for '0' to '9' equal those characters, so each char can be passed as a
			// key code.
			robot.keyPress(c);
			robot.keyRelease(c);
		}
	}

}
