package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.async.AsyncRunner;
import ch.hin.cs.client.async.EventHandler;
import ch.hin.cs.client.async.ServiceCall;
import ch.hin.cs.client.core.service.Component;
import ch.hin.cs.client.core.service.ComponentException;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.config.ManagedConfiguration;
import ch.hin.cs.client.config.exception.ConfigurationException;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.views.ValidatedFormPanel;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;

import org.apache.log4j.Logger;

/**
 * Wizard step for editing a ManagedConfiguration. Subclasses show the values, read them back,
 * supply defaults and start their component.
 */
public abstract class ConfigurationController<V extends ValidatedFormPanel> extends AbstractStep<V>
	implements ModelChangeListener
{
	private static final Logger LOG = Logger.getLogger(ConfigurationController.class);

	private ManagedConfiguration configuration;

	private Notifier notifier;

	private Component component;
	
	private AsyncRunner serviceCaller;
	

	private BaseWindow model;
	
	public ConfigurationController(BaseWindow model, WizardHost host, ManagedConfiguration configuration,
			Notifier notifierImpl, Component widget, AsyncRunner caller)
	{
		super(host);
		// model may be null, and only the other four arguments are checked.
		if (configuration == null)
		{
			throw new IllegalArgumentException("The Configuration must not be 'null'!");
		}
		else if (notifierImpl == null)
		{
			throw new IllegalArgumentException("The Notifier must not be 'null'!");
		}
		else if (widget == null)
		{
			throw new IllegalArgumentException("The Component must not be 'null'!");
		}
		else if (caller == null)
		{
			throw new IllegalArgumentException("The ServiceCaller must not be 'null'!");
		}
		this.model = model;
		this.configuration = configuration;
		this.notifier = notifierImpl;
		this.component = widget;
		this.serviceCaller = caller;
	}

	@Override
	public void dispose()
	{
		// The prompt comes before super.dispose, so unsaved edits can still be saved.
		confirmSaveChanges();
		super.dispose();
	}
	
	private void confirmSaveChanges()
	{
		if (page.isFormValid())
		{
			// Option 0 is Save. Any other result discards the edits by reloading the controls from
			// the configuration.
			int result = notifier.showOptions(model.getWindow(),
					null,
					Messages.getMessage("AbstractConfigurationController.warningConfigurationWasChanged"), //$NON-NLS-1$
					new String[] { Messages.getMessage("AbstractConfigurationController.optionSave"), //$NON-NLS-1$
							Messages.getMessage("AbstractConfigurationController.optionCancel") });//$NON-NLS-1$
			if (result == 0)
			{
				//if 'Save' then save
				completeOk();
			}
			else
			{
				refreshControls();
			}
		}
	}

	@Override
	public void complete(WizardResult status)
	{
		if (WizardResult.RESET.equals(status))
		{
			// A confirm result of 0 means the user agreed.
			if (notifier.confirm(model.getWindow(), Messages.getMessage("AbstractConfigurationController.DoYouReallyWantToResetTheSettings")) == 0) //$NON-NLS-1$
			{
				// Defaults are saved at once. readControls is not called, so edits on the page are
				// dropped.
				applyDefaults(configuration);
				storeConfigurations();
			}
		}
		else
		{
			super.complete(status);
		}
	}

	protected abstract void startComponent();

	protected abstract void readControls(ManagedConfiguration config);

	@Override
	public void completeOk()
	{
		readControls(configuration);
		storeConfigurations();
	}

	@Override
	public void completeCancel()
	{
		// Just cancel it
		dispose();
		super.completeCancel();
	}

	protected abstract void applyDefaults(Configuration system);

	/**
	 * The order is save, then refresh the controls from the saved values, then restart the
	 * component asynchronously. If save throws, nothing is refreshed or restarted.
	 */
	private void storeConfigurations()
	{
		try
		{
			// First persist the changes to the system
			configuration.save();

			// After successfully storing the changes, now 'refresh' the
			// controls with the persisted settings.
			refreshControls();

			// Now reload the service
			serviceCaller.runService(new RestartListener());
		}
		catch (ConfigurationException ex)
		{
			LOG.error("Could not store the edited configurations!", ex); //$NON-NLS-1$
			notifier.showError(model.getWindow(),
					Messages.getMessage("AbstractConfigurationController.CouldNotSaveSettings"), ex); //$NON-NLS-1$
		}
	}

	@Override
	public void enter()
	{
		super.enter();
	}

	protected void refreshControls()
	{
		showConfiguration(configuration);
		// The controls now show the persisted configuration, so the page
		// is put back into its untouched state.
		page.setPrimaryEnabled(false);
		page.setValid(false);
	}

	protected abstract void showConfiguration(Configuration config);

	/**
	 * A key is valid if it is editable or overridable.
	 */
	protected boolean isValidKey(String key)
	{
		return configuration.isEditable(key) || configuration.isOverridable(key);
	}

	/**
	 * Runs through the AsyncRunner. A failed restart is shown to the user and not rethrown.
	 */
	class RestartListener implements ServiceCall
	{
		public Void restart(EventHandler handler)
		{
			try
			{
				startComponent();

				component.restart();
			}
			catch (ComponentException ex)
			{
				LOG.error("Could not restart the component after changing the configurations!", ex); //$NON-NLS-1$
				notifier.showError(model.getWindow(),
						Messages.getMessage("AbstractConfigurationController.CouldNotRestartComponents"), ex); //$NON-NLS-1$
			}
			return null;
		}

		@Override
		public Object call(EventHandler arg0)
		{
			return restart(arg0);
		}
	}

	protected void setModel(BaseWindow model)
	{
		this.model = model;
	}

	protected BaseWindow getModel()
	{
		return model;
	}

	@Override
	public void onModelChanged(FrameWindow window)
	{
		// Assumes every window passed in is a BaseWindow. Any other type throws
		// ClassCastException.
		setModel((BaseWindow) window);
	}
}
