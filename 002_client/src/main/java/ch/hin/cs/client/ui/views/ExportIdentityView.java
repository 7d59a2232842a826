package ch.hin.cs.client.ui.views;

/**
 * Identity view that passes "ExportIdentityView" as the first argument to IdentityBaseView.
 */
public class ExportIdentityView extends IdentityBaseView
{
	public ExportIdentityView( final String title )
	{
		super( "ExportIdentityView", title );
	}

}
