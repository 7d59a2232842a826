package ch.hin.cs.client.ui.views;

/**
 * Identity view that passes "ExportIdentityView" as the key prefix to KeystoreFileView.
 */
public class ExportIdentityView extends KeystoreFileView
{
	public ExportIdentityView( final String title )
	{
		super( "ExportIdentityView", title );
	}

}
