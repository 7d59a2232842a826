package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Each edit call opens a new dialog and replaces wizard and editController.
 */
public class EditIdentityWizard extends AbstractWizard
{

	private IdentityRegistry identityRegistry;

	private EditIdentityController editController;
	private final DesktopOpener desktop;

	public EditIdentityWizard(IdentityRegistry identityRegistry, DesktopOpener desktop)
	{
		this.identityRegistry = identityRegistry;
		this.desktop = desktop;
	}

	/**
	 * Opens a dialog which shows the given identity and lets the user edit it.
	 * 
	 * @param parent
	 *            parent component
	 * @param identity
	 *            the identity to edit
	 */
	public void edit(FrameWindow parent, Identity identity)
	{
		if (identity == null)
		{
			throw new IllegalArgumentException("Cannot edit an identity which is 'null'!");//$NON-NLS-1$
		}
		// Only the id is passed on. The controller reloads the identity from the registry on enter
		// and on save.
		String identityId = identity.getLoginName();

		wizard = new DialogWindow(parent, Messages.getMessage("EditIdentityWizard.Title"));//$NON-NLS-1$
		editController = wizard.addController(new EditIdentityController(parent, identityId, identityRegistry,
				desktop, wizard.getPanel()));
		wizard.show();
	}
}
