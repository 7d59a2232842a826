package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.ui.controller.GeneralConfigurationController;
import ch.hin.cs.client.ui.controller.IdentityListController;
import ch.hin.cs.client.ui.controller.BrowserConfigurationController;
import ch.hin.cs.client.ui.controller.NetworkConfigurationController;
import ch.hin.cs.client.ui.controller.StatusInformationController;
import ch.hin.cs.client.ui.controller.VeKaConfigurationController;
import ch.hin.cs.client.ui.upgrade.UpgradeListController;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.support.Theme;
import ch.hin.cs.client.ui.widgets.fields.LinkLabel;
import ch.hin.cs.client.ui.widgets.tooltips.Command;

/**
 * Navigation column of status, identity, configuration and upgrade links. Controllers attach
 * actions and enabled state through the setters below.
 */
public class ClientManagementNavigationView extends AbstractFrameNavigationView
{
	private LinkLabel statusLink;
	private LinkLabel upgradeLink;
	private LinkLabel identityLink;
	private LinkLabel registerLink;
	private LinkLabel importLink;
	private LinkLabel generalLink;
	private LinkLabel browserLink;
	private LinkLabel vekaLink;
	private LinkLabel networkLink;

	/**
	 * Constructor
	 * 
	 * @param configuration
	 */
	public ClientManagementNavigationView( final Configuration configuration )
	{
		super( configuration );

		// Zero insets keep the links flush. Spacing between groups comes only from the explicit
		// vertical spaces: 20 above the first link and 10 between groups.
		getConstraints().insets = Theme.zeroInsets;

		addVerticalSpace( 20 );
		nextRow();

		// Each link gets its label, an optional controller class and a name string as the third
		// argument.
		statusLink = addLink( Messages.getMessage( "ClientManagementNavigationView.StatusInformation" ), StatusInformationController.class, "navigation.link.status_information" );
		nextRow();
		addVerticalSpace( 10 );
		nextRow();

		identityLink = addLink( Messages.getMessage( "ClientManagementNavigationView.IdentityManagement" ), IdentityListController.class, "navigation.link.identity_management" );
		nextRow();

		// Register and import get no controller class. Their behaviour comes only from
		// setRegisterAction and setImportAction.
		registerLink = addLink( Messages.getMessage( "ClientManagementNavigationView.RegisterIdentity" ), null, "navigation.link.register_identity" );
		nextRow();

		importLink = addLink( Messages.getMessage( "ClientManagementNavigationView.ImportIdentity" ), null, "navigation.link.import_identity" );
		nextRow();

		addVerticalSpace( 10 );
		nextRow();

		generalLink = addLink( Messages.getMessage( "ClientManagementNavigationView.General" ), GeneralConfigurationController.class, "navigation.link.general_configuration" );
		nextRow();

		browserLink = addLink( Messages.getMessage( "ClientManagementNavigationView.Browser" ), BrowserConfigurationController.class, "navigation.link.browser_configuration" );
		nextRow();

		vekaLink = addLink( Messages.getMessage( "ClientManagementNavigationView.VeKa" ), VeKaConfigurationController.class, "navigation.link.veka_configuration" );
		nextRow();

		networkLink = addLink( Messages.getMessage( "ClientManagementNavigationView.Network" ), NetworkConfigurationController.class, "navigation.link.network_configuration" );
		nextRow();

		addVerticalSpace( 10 );
		nextRow();

		upgradeLink = addLink( Messages.getMessage( "ClientManagementNavigationView.ClientUpgrade" ), UpgradeListController.class, "navigation.link.client_upgrade" );
		nextRow();

		addVerticalSpace( 10 );
		nextRow();

		// When "client.upgrade.disabled" is true, the upgrade link is hidden. setUpgradeEnabled
		// changes only the enabled state, so a hidden link stays hidden.
		if ( configuration.getBoolean( "client.upgrade.disabled" ) )
		{
			upgradeLink.setVisible( false );
		}

		// Called last, once every link and spacer has been added.
		addWebsiteLinks();
	}

	/**
	 * Sets a command for the status information link
	 * 
	 * @param command
	 */
	public void setStatusAction( final Command command )
	{
		statusLink.setAction( command );
	}

	/**
	 * Sets a command for the identities link
	 * 
	 * @param command
	 */
	public void setIdentityAction( final Command command )
	{
		identityLink.setAction( command );
	}

	/**
	 * Sets a command for the upgrade link
	 * 
	 * @param command
	 */
	public void setUpgradeAction( final Command command )
	{
		upgradeLink.setAction( command );
	}

	/**
	 * Sets a command for the general configuration link
	 * 
	 * @param command
	 */
	public void setGeneralAction( final Command command )
	{
		generalLink.setAction( command );
	}

	/**
	 * Sets a command for the browser configuration link
	 * 
	 * @param command
	 */
	public void setBrowserAction( final Command command )
	{
		browserLink.setAction( command );
	}

	/**
	 * Sets a command for the VeKa configuration link
	 * 
	 * @param command
	 */
	public void setVekaAction( final Command command )
	{
		vekaLink.setAction( command );
	}

	/**
	 * Sets a command for the network configuration link
	 * 
	 * @param command
	 */
	public void setNetworkAction( final Command command )
	{
		networkLink.setAction( command );
	}

	/**
	 * Sets a command for the import link
	 * 
	 * @param importAction
	 */
	public void setImportAction( final Command importAction )
	{
		importLink.setAction( importAction );
	}

	/**
	 * Enables the import link
	 * 
	 * @param importEnabled
	 */
	public void setImportEnabled( final boolean importEnabled )
	{
		importLink.setEnabled( importEnabled );
	}

	/**
	 * Sets a command for the register link
	 * 
	 * @param registerAction
	 */
	public void setRegisterAction( final Command registerAction )
	{
		registerLink.setAction( registerAction );
	}

	/**
	 * Enables the register link
	 * 
	 * @param registerEnabled
	 */
	public void setRegisterEnabled( final boolean registerEnabled )
	{
		registerLink.setEnabled( registerEnabled );
	}

	/**
	 * Enables the upgrade link
	 * 
	 * @param upgradeEnabled
	 */
	public void setUpgradeEnabled( final boolean upgradeEnabled )
	{
		upgradeLink.setEnabled( upgradeEnabled );
	}

	/**
	 * Enables the identities link
	 * 
	 * @param identityEnabled
	 */
	public void setIdentityEnabled( final boolean identityEnabled )
	{
		identityLink.setEnabled( identityEnabled );
	}

	/**
	 * Enables all configuration links
	 * 
	 * @param configurationEnabled
	 */
	public void setConfigurationEnabled( final boolean configurationEnabled )
	{
		// Identity, register, import and upgrade links are not affected; they have their own
		// setters.
		generalLink.setEnabled( configurationEnabled );
		browserLink.setEnabled( configurationEnabled );
		vekaLink.setEnabled( configurationEnabled );
		networkLink.setEnabled( configurationEnabled );
	}

}
