package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.security.KeyStoreExporter;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.EditIdentityView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

import java.io.IOException;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

/**
 * Dialog step for one identity: edit its comment, move it, and open or inspect its certificate.
 */
public class EditIdentityController extends AbstractStep<EditIdentityView>
{
	private CertificateDetails certificateDetails = new CertificateDetails();
	
	private IdentityRegistry identityRegistry;

	private String identityId;
	
	private BaseWindow parent;
	
	private final DesktopOpener desktop;

	private static final Logger LOG = Logger.getLogger(EditIdentityController.class);
	
	public EditIdentityController(BaseWindow parent, String identityId, IdentityRegistry identityRegistry, DesktopOpener desktop, WizardHost host)
	{
		super(host, new EditIdentityView());
		this.identityId = identityId;
		this.identityRegistry = identityRegistry;
		this.parent = parent;
		this.desktop = desktop;
		page.getActionController().addListener(this);
	}

	@Override
	public void enter()
	{
		// The identity is looked up by id on every enter, so the page shows the registry's current
		// data.
		final Identity identity = identityRegistry.getIdentity(identityId);
		
		page.setIdentityName(identity.getComment());
		page.setIdentityData(identity.getKeyStorePath());
		page.setInstructions(identity.getLoginName());
		page.setMoveAction(new Command() {
			@Override
			public void execute()
			{
				MoveIdentityWizard moveIdentityWizard = ServiceLocator.getService(MoveIdentityWizard.class);
				moveIdentityWizard.start(parent, identity);
				moveIdentityWizard.getMoveIdentityController().setEditView(page);
			}
		});
		openCertificateIfSelected(identity);
		page.setOpenCertAction(() -> openCertificate(identityRegistry.getIdentity(identityId)));
		super.enter();
	}

	private void openCertificateIfSelected(final Identity identity)
	{
		// Certificate details and the warning are set only for the active identity while it is
		// authenticated and has a certificate.
		if (identity.equals(identityRegistry.getActiveIdentity())
				&& getAuthManager().isAuthenticated()
				&& getAuthManager().getCertificate() != null)
		{
			final X509Certificate certificate = getAuthManager().getCertificate();
			page.setWarning(certificateDetails.getSubjectCountry(certificate));
			page.setDetailAction(new Command()
			{
				@Override
				public void execute()
				{
					showCertificateDetail(certificate);
				}
			});
		}
	}

	protected void showCertificateDetail(final X509Certificate certificate)
	{
		final DialogWindow window =
				new DialogWindow(parent,
						Messages.getMessage("EditIdentityController.IdentityDetail.title"), true); //$NON-NLS-1$
		window.addController(new CertificateController(window.getPanel(), certificate));
		window.show();
	}

	
	/**
	 * Failures are logged and shown on the page, not thrown.
	 */
	void openCertificate(final Identity identity)
	{
		String identityName = identity.getLoginName();
		try
		{
			KeyStoreExporter.openKeyStore(identity, desktop);
		}
		catch (DesktopException | IOException e)
		{
			LOG.error("Could not open certificate of identity: "+identityName, e);
			page.setMessage(Messages.getMessage("EditIdentityController.errorCouldNotOpenCertificate"));
		}
	}
	
	private Authenticator getAuthManager()
	{
		return ServiceLocator.getService(Authenticator.class);
	}
	
	@Override
	public void completeOk()
	{
		// The identity is fetched again by id, and only its comment is changed. If saving fails,
		// the dialog stays open and shows the error.
		Identity identity = identityRegistry.getIdentity(identityId);
		identity.setComment(page.getComment());
		try
		{
			identityRegistry.updateIdentity(identity);
			super.completeOk();
			
		}
		catch (IdentityRegistryException ex)
		{
			LOG.error("Could not update the identity", ex); //$NON-NLS-1$

			page.setMessage(Messages.getMessage("EditIdentityController.errorCouldNotSaveComment")); //$NON-NLS-1$
		}
	}

}
