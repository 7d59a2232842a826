/*
 * Shows the versions that the upgrade service offers for the running client as a list of upgrade
 * steps, with a panel for the current version above them. Entering the wizard shows a loading
 * message and starts a query for the available versions. The callback then clears the message,
 * adds one step per offered version to the list panel, and replaces the current-version controller
 * in the top panel. A failed query leaves an error message on the page and reports it through the
 * notifier and the log. A command on the page switches the admin-rights requirement of all upgrade
 * steps on and off.
 */
package ch.hin.cs.client.ui.upgrade;

import ch.hin.cs.client.async.AbstractResultListener;
import ch.hin.cs.client.async.EdtResultListener;
import ch.hin.cs.client.async.ResultListener;
import ch.hin.cs.client.async.ServiceResult;
import ch.hin.cs.client.core.service.Notifier;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.core.version.Version;
import ch.hin.cs.client.identity2.SettingsHolder;
import ch.hin.cs.client.identity2.UpgradeService;
import ch.hin.cs.client.upgrade.error.VersionListException;
import ch.hin.cs.client.ui.controller.BaseWindow;
import ch.hin.cs.client.ui.controller.FrameWindow;
import ch.hin.cs.client.ui.controller.ModelChangeListener;
import ch.hin.cs.client.ui.desktop.DesktopOpener;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.ui.upgrade2.UpgradeListView;
import ch.hin.cs.client.ui.widgets.CompositeWizard;
import ch.hin.cs.client.ui.widgets.ContainerPanelView;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.client.upgrade.AdminChecker;

import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The constructor attaches this object to the page's action controller through addListener, so
 * that controller's confirm ends in completeOk below.
 */
public class UpgradeListController extends CompositeWizard<UpgradeListView> implements
    ModelChangeListener {

  private static final Logger logger = Logger.getLogger(UpgradeListController.class);
  private CurrentVersionController currentController = null;
  private ControllerFactory controllerFactory;
  private ConfigurationService clientVersion;
  private BaseWindow view;
  private DesktopOpener desktop;
  private AdminChecker install4jHelper;
  private Notifier notifier;
  private UpgradeService upgradeFacade;

  /**
   * result.getValue throws the VersionListException of a failed query, so the catch block is the
   * failure path; in both paths the page's message area is set or cleared afterwards.
   */
  private ResultListener<SettingsHolder, VersionListException> upgradesCallback =
      new EdtResultListener<SettingsHolder, VersionListException>(
          new AbstractResultListener<SettingsHolder, VersionListException>() {
            @Override
            public void onResult(ServiceResult<SettingsHolder, VersionListException> result) {
              try {
                SettingsHolder holder = result.getValue();
                // The loading message goes; an empty list sets its own message below.
                page.clearMessage();
                showUpgrades(holder.getRegistry().getVersions());
                page.resetVersionList();
                // The top panel is rebuilt from holder.getVersion() on every successful result,
                // not only the first.
                showUpgrade(holder.getVersion());
              }
              catch (VersionListException e) {
                final String message = Messages.getMessage("UpgradeListController.Error.CouldNotLoadTheAvailableUpgrades");
                page.showMessage(message);
                notifier.showError(message, e);
                logger.error("Could not load the available upgrades.", e);
              }
            }
          });

  /**
   * Starts false, so the first run of the show-hidden-versions command marks every upgrade step as
   * needing admin rights and the second run clears that again.
   */
  private boolean hiddenVersionsShown = false;

  public UpgradeListController(BaseWindow view, WizardHost host,
      ConfigurationService clientVersion, DesktopOpener desktop,
      AdminChecker install4jHelper, Notifier notifier, UpgradeService upgradeFacade) {
    this(view, host, clientVersion, desktop, install4jHelper, notifier, upgradeFacade,
        new ControllerFactory());
  }

  /**
   * The public constructor passes a new ControllerFactory here; neither view nor host is checked,
   * while each other argument throws IllegalArgumentException when null.
   */
  UpgradeListController(BaseWindow view, WizardHost host,
      ConfigurationService clientVersion, DesktopOpener desktop,

      AdminChecker install4jHelper, Notifier notifier, UpgradeService upgradeFacade,
      ControllerFactory controllerFactory) {
    super(host);

    if (clientVersion == null) {
      throw new IllegalArgumentException("The ClientVersion must not be 'null'!");
    }
    if (desktop == null) {
      throw new IllegalArgumentException("The Desktop must not be 'null'!");
    }
    if (install4jHelper == null) {
      throw new IllegalArgumentException("The Install4jHelper must not be 'null'!");
    }
    if (notifier == null) {
      throw new IllegalArgumentException("The Notifier must not be 'null'!");
    }
    if (upgradeFacade == null) {
      throw new IllegalArgumentException("The UpgradeFacade must not be 'null'!");
    }
    if (controllerFactory == null) {
      throw new IllegalArgumentException(
          "The UpgradeControllerFactory must not be 'null'!");
    }
    this.view = view;
    this.clientVersion = clientVersion;
    this.desktop = desktop;
    this.install4jHelper = install4jHelper;
    this.notifier = notifier;
    this.upgradeFacade = upgradeFacade;
    this.controllerFactory = controllerFactory;

    // The page must exist before addListener, which calls initActions on the page's action
    // controller right away.
    this.page = new UpgradeListView();
    this.page.getActionController().addListener(this);

    // Step pages are added to and removed from the page's list panel through this
    // ContainerPanelView.
    setStepHost(new ContainerPanelView(page.getListPanel()));
  }

  @Override
  public void enter() {
    super.enter();
    // Runs on every entry, so the query and the page command are set up again each time the wizard
    // is entered.
    loadUpgrades();
  }

  @Override
  public void dispose() {
    super.dispose();
    if (currentController != null) {
      currentController.dispose();
    }
  }

  /**
   * dispose also releases the current-version controller; the host then receives CANCEL, not an OK
   * result.
   */
  @Override
  public void completeOk() {
    dispose();
    fireResult(WizardResult.CANCEL);
  }

  private void showUpgrades(Set<Version> upgrades) {
    // An empty set only shows the message; the loop below then adds no step.
    if (upgrades.isEmpty()) {
      page.showMessage(Messages.getMessage("UpgradeListController.NoUpgradesAvailable"));
    }

    for (Version upgrade : upgrades) {
      // Each upgrade controller keeps the view held at this moment.
      addStep(controllerFactory.createUpgradeController(view, getContainer(), upgrade,
          desktop, install4jHelper));
    }
  }

  private void showUpgrade(Version currentVersion) {
    // A previous controller exists when another result arrives, for example after a second entry;
    // it is disposed before it is replaced.
    if (currentController != null) {
      currentController.dispose();
    }
    currentController =
        controllerFactory.createCurrentVersionController(new ContainerPanelView(
            page.getTopPanel()), currentVersion);

    currentController.enter();

    observeStep(currentController);
  }

  private void setAdminRightsRequired(boolean required) {
    for (Step step : getSteps()) {
      // Only UpgradeController steps take the flag; other steps are skipped.
      if (step instanceof UpgradeController) {
        ((UpgradeController) step).setAdminRightsRequired(required);
      }
    }
  }

  private void loadUpgrades() {
    page.showMessage(Messages
        .getMessage("UpgradeListController.LoadingAvailableUpgrades"));
    // The client's current version value is the query input; the outcome is delivered to
    // upgradesCallback rather than returned here.
    upgradeFacade.listAvailableVersionsAsync(this.clientVersion.getValue(),
        upgradesCallback);

    // each execution flips the flag and passes it on to all upgrade steps
    page.setShowHiddenVersionsAction(new Command() {
      @Override
      public void execute() {
        hiddenVersionsShown = !hiddenVersionsShown;

        setAdminRightsRequired(hiddenVersionsShown);
      }
    });
  }

  @Override
  public void onModelChanged(FrameWindow model) {
    // Only controllers created after this call get the new window; existing upgrade steps keep the
    // one they were built with.
    this.view = model;
  }
}
