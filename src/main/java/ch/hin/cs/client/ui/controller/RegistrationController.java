package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.auth.ForcedAuthenticationException;
import ch.hin.cs.client.check.Check;
import ch.hin.cs.client.check.CheckListener;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.exception.IdentityRegistryException;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.account.Credential;
import ch.hin.cs.client.ui.desktop.DesktopException;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.AccountSupport;
import ch.hin.cs.client.ui.views.ConfirmationView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

import java.util.Calendar;

import org.apache.log4j.Logger;

/**
 * Last registration step. It shows the new credential and, if the user chooses, makes it the
 * active identity.
 */
public class RegistrationController extends AbstractStep<ConfirmationView>
{
	private static final Logger LOG = Logger.getLogger(RegistrationController.class);

	private Authenticator authenticator;

	private IdentityRegistry registry;

	private Credential credential;

	private Configuration configuration;

	private DesktopOpener desktopOpener;

	public RegistrationController(WizardHost host, Credential registrationData, Authenticator authMan,
			IdentityRegistry identityRegistry, DesktopOpener desktopOpener, Configuration configuration)
	{
		super(host);

		// configuration and desktopOpener may be null. In that case the service center website is
		// not opened.
		if (registrationData == null)
		{
			throw new IllegalArgumentException("The RegistrationData must not be 'null'!"); //$NON-NLS-1$
		}
		else if (authMan == null)
		{
			throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!"); //$NON-NLS-1$
		}
		else if (identityRegistry == null)
		{
			throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!"); //$NON-NLS-1$
		}
		this.credential = registrationData;
		this.authenticator = authMan;
		this.registry = identityRegistry;
		this.configuration = configuration;
		this.desktopOpener = desktopOpener;
		// Create the page of this step;
		page = new ConfirmationView();
		page.getActionController().addListener(this);
		page.setSupportDocumentsAction(AccountSupport.emailHelpAction());
	}

	@Override
	public void enter()
	{
		page.setAuthenticationText(credential.getTitle());
		super.enter();
	}

	@Override
	public void completeOk()
	{
		if (page.isActivationSelected())
		{
			try
			{
				// The order is: activate the identity, log out, authenticate with the new
				// credential, then stamp the identity and store it.
				registry.setActiveIdentity(credential.getTitle());
				// propagate the new identity
				authenticator.logout();
				authenticator.forceAuthenticate(credential.getTitle(), credential.getPassword(), null);
				Identity newIdentity = registry.getActiveIdentity();
				// Set the identity's timestamp to now
				newIdentity.setLastLogin(Calendar.getInstance());
				registry.updateIdentity(newIdentity);
				super.completeOk();

			}
			catch (ForcedAuthenticationException e)
			{
				// On either failure, super.completeOk is not called, so the step stays open and a
				// message is shown.
				page.setMessage(Messages.getMessage("ConfirmationController.Error.CouldNotAuthenicateWithNewIdentity"));
				LOG.error("An error occurred, while the system was trying to authenticate the new identity!", e);
			}
			catch (IdentityRegistryException e)
			{
				page.setMessage(Messages.formatMessage("AuthenitcateIdentityController.Error.SetActiveFaild", credential.getTitle()));
				LOG.error("An error occurred, while the system was trying to activate the new identity!", e); //$NON-NLS-1$
			}
		}
		else
		{
			super.completeOk();
		}
		// Checks run in every case, even after a failed activation.
		final CheckRunner checker = ServiceLocator.getService(CheckRunner.class);
		// The listener opens the website once, after the next check run finishes, and then removes
		// itself.
		if (page.isActivationSelected() && desktopOpener != null)
		{
			checker.addListener(new CheckListener()
			{

				@Override
				public void onCheckStarted(Check check)
				{
				}

				@Override
				public void onCheckFinished(Check check)
				{
				}

				@Override
				public void onRunStarted()
				{
				}

				@Override
				public String toString()
				{
					return RegistrationController.this + "#BrowseServiceCenterCheckListener"; //$NON-NLS-1$
				}

				@Override
				public void onRunFinished()
				{
					openServiceCenterWebsite();
					checker.removeListener(this);
				}

			});
		}
		checker.runChecks(true);

	}

	private void openServiceCenterWebsite()
	{
		if (desktopOpener != null && configuration != null)
		{
			String url = configuration.getString("servicecenter.website.url");
			// If the URL is missing or empty, nothing is opened.
			if (url != null && !url.isEmpty())
			{
				try
				{
					desktopOpener.browse(url);
				}
				catch (final DesktopException e)
				{
					LOG.error("Cannot open url", e);
				}
			}
		}
	}
}
