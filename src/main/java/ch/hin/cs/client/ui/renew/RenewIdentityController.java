package ch.hin.cs.client.ui.renew;

import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.identity2.AbstractServiceCallTask;
import ch.hin.cs.client.upgrade.error.InvalidArchiveException;
import ch.hin.cs.client.upgrade.error.MissingArchiveException;
import ch.hin.cs.client.upgrade.error.UpgradeStepException;
import ch.hin.cs.client.ui.account.CertificateAccount;
import ch.hin.cs.client.ui.renew.wizard.RenewCertificateController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.AbstractProgressView;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;

import org.apache.log4j.Logger;

/**
 * Renewal controller. It shows a progress view while the renewal request is executed
 * and handles its result: on success the workflow continues, otherwise an error
 * message is shown.
 */
public abstract class RenewIdentityController extends AbstractStep<AbstractProgressView> {
	/* The logger */
	private static final Logger log = Logger.getLogger(RenewCertificateController.class);
	/**
	 * The identity to be renewed.
	 */
	private CertificateAccount renewData;
	/**
	 * The operation to actually issue the new (renewed) certificate.
	 */
	private AbstractServiceCallTask renewService;
	/**
	 * The prefix of all the resources corresponding to this instance.
	 */
	private String resourcePrefix;
	/**
	 * The handler triggered by the result of the renewal.
	 */
	private ResultListener<String, UpgradeStepException> responseHandler = new EdtResultListener<String, UpgradeStepException>(
			new AbstractResultListener<String, UpgradeStepException>() {
				// Any value other than the two recognised forms is shown to the user as given.
				@Override
				public void onResult(final ServiceResult<String, UpgradeStepException> result) {
					// A null value fails at startsWith and is reported through the generic
					// RenewError message.
					try {
						final String value = result.getValue();
						if ("EverythingOk".equals(value)) {
							// On success any stored upgrade URL is cleared.
							renewData.setLabel(null);
							fireResult(WizardResult.OK);
						} else if (value.startsWith("IDENTITY_UPGRADE_NECESSARY: ")) {
							// The prefix is 28 characters long; "IDENTITY_UPGRADE_NECESSARY: abc"
							// yields "abc".
							final String url = value.substring("IDENTITY_UPGRADE_NECESSARY: ".length());
							// The URL is kept in the label, which RenewSummaryController shows as
							// the URL.
							renewData.setLabel(url);
							renewData.recordAttempt();
							// This case also ends the step with OK, only after the URL and attempt
							// are recorded.
							fireResult(WizardResult.OK);
						} else {
							// The step stays open and the server text becomes the message.
							page.setMessage(value);
						}
					} catch (final MissingArchiveException e) {
						RenewIdentityController.log.error("The identity registry is not writable!", e);
						// Keys are the resource prefix plus a suffix, e.g.
						// "RenewCertificateController.hin.Error.IdentityRegistryStorageIsReadOnly".
						page.setMessage(Messages.getMessage(resourcePrefix + ".Error.IdentityRegistryStorageIsReadOnly"));
					} catch (final InvalidArchiveException e) {
						RenewIdentityController.log.error("The target directory is not writable!", e);
						page.setMessage(Messages.getMessage(resourcePrefix + ".Error.TargetDirectoryIsReadOnly"));
					} catch (final Exception e) {
						RenewIdentityController.log.error("An exception occurred while trying to create a new identity!",
								e);
						page.setMessage(Messages.getMessage(resourcePrefix + ".Error.RenewError"));
					}
				}
			});

	/**
	 * Creates a <code>RenewIdentityController</code>.
	 *
	 * @param renewIdentityData
	 *            the identity associated with this workflow step.
	 * @param renewService
	 *            the operation responsible for sending the request to the server.
	 * @param window
	 *            the window to be associated.
	 * @param progressView
	 *            the progress Animation to be shown.
	 * @param resourceKey
	 *            the prefix of all the resources corresponding to this instance.
	 */
	protected RenewIdentityController(final CertificateAccount renewIdentityData, final AbstractServiceCallTask renewService,
			final WizardHost window, final AbstractProgressView progressView, final String resourceKey) {
		// The page is created by the superclass, so the listener can only be registered after this
		// call.
		super(window, progressView);
		this.renewData = renewIdentityData;
		this.renewService = renewService;
		this.resourcePrefix = resourceKey;
		page.getActionController().addListener(this);
	}

	/**
	 * Completing this step is handled like a cancellation.
	 */
	@Override
	public void completeOk() {
		// Leaving through OK behaves like cancelling; a successful renewal ends the step only
		// through fireResult in the response handler.
		this.completeCancel();
	}

	/**
	 * Starts the renewal request when the step is entered.
	 */
	@Override
	public void enter() {
		// The superclass entry runs first so the progress view is shown before the request starts.
		super.enter();
		// The request is sent on every entry, with the login name, current password and
		// certificate of the account.
		renewService.renewRestrictedCertificateAsync(getRenewData().getAccount().getLoginName(), getRenewData().getCurrentPassword(),
				getRenewData().getCertificate(), getResponseHandler());
	}

	/**
	 * @return the responseHandler
	 */
	protected ResultListener<String, UpgradeStepException> getResponseHandler() {
		return responseHandler;
	}

	/**
	 * @return the renewData
	 */
	protected CertificateAccount getRenewData() {
		return renewData;
	}
}
