package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.widgets.SwingNotifier;

import java.awt.Component;

import javax.swing.JOptionPane;

public class OverwriteConfirmationDialog implements OverwriteConfirmation
{

	@Override
	public boolean confirm(String fileName, Component parent)
	{
		String message = Messages.formatMessage("ConfirmOverwriteFileImpl.Message", fileName); //$NON-NLS-1$

		// Any result other than YES_OPTION returns false, so the file is kept.
		return new SwingNotifier().confirm(parent, message) == JOptionPane.YES_OPTION;
	}

}
