/*
 * File chooser filter that shows every directory so the user can browse. It accepts a file only if
 * its name ends in ".hin", ignoring case, so "Key.HIN" passes and "key.hin.bak" does not. A null
 * file is rejected.
 */
package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.i18n.Messages;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class KeyStoreFileFilter extends FileFilter
{

	@Override
	public boolean accept( final File f )
	{
		if ( f == null )
		{
			return false;
		}
		else if ( f.isFile() )
		{
			return f.getName().toLowerCase().endsWith( ".hin" );
		}
		else
		{
			return true;
		}
	}

	@Override
	public String getDescription()
	{
		return Messages.getMessage( "KeyStoreFileFilter.FileTypeDescription" );
	}
}
