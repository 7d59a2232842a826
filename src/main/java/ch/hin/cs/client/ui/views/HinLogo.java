package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.ui.widgets.ImagePanel;

/**
 * Image panel for the HIN logo.
 */
public final class HinLogo extends ImagePanel
{
	private HinLogo()
	{
		super( "/images/hin_logo.gif" );
	}

	/**
	 * Factory method for the HIN Logo.
	 * 
	 * @return the hin Logo
	 */
	public static HinLogo create()
	{
		return new HinLogo();
	}

}
