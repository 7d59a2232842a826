/*
 * Composite step that shows the registry's active identity in its own panel and every other
 * identity, sorted, as a child step in the "further identities" panel. After enter() it listens to
 * the StatusProvider: it forwards connection and identity changes to every IdentityController it
 * holds, rebuilds the child steps when an identity is added, removes the matching controller when
 * one is removed, and swaps the active controller when the registry's active identity changes.
 * activeController is kept out of getSteps(), so every broadcast addresses it separately. After
 * each identity event the panel's count of further identities is refreshed.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.IdentityStatus;
import ch.hin.cs.client.status.StatusListener;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.check.KeyStoreValidator;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.support.AccountSupport;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.views.IdentityListPanel;
import ch.hin.cs.client.ui.widgets.CompositeWizard;
import ch.hin.cs.client.ui.widgets.ContainerPanelView;
import ch.hin.cs.client.ui.widgets.Step;
import ch.hin.cs.client.ui.widgets.WizardHost;
import ch.hin.cs.client.ui.widgets.WizardResult;

import java.util.Set;
import java.util.SortedSet;

public class IdentityListController extends CompositeWizard<IdentityListPanel> implements StatusListener, ModelChangeListener {
    /**
     * Null while the registry has no active identity, and again after a removal, a switch or
     * dispose() until openController sets it.
     */
    private IdentityController activeController = null;
    private IdentityRegistry registry;
    private StatusProvider statusProvider;
    private ConnectionStatePolicy statusHandler;
    private IdentityControllerFactory controllerFactory;
    private AccountSupport sorter = new AccountSupport();
    private FrameWindow frame;

    public IdentityListController(FrameWindow frame, WizardHost host, IdentityRegistry registry, StatusProvider statusProvider,
            ConnectionStatePolicy statusHandler) {
        this(frame, host, registry, statusProvider, statusHandler, new IdentityControllerFactory());
    }

    IdentityListController(FrameWindow frame, WizardHost host, IdentityRegistry registry, StatusProvider statusProvider,
            ConnectionStatePolicy statusHandler, IdentityControllerFactory controllerFactory) {
        super(host);

        if (registry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        if (statusProvider == null) {
            throw new IllegalArgumentException("The StatusProvider must not be 'null'!");
        }
        if (statusHandler == null) {
            throw new IllegalArgumentException("The UIStatusHandler must not be 'null'!");
        }

        if (controllerFactory == null) {
            throw new IllegalArgumentException("The IdentityControllerFactory must not be 'null'!");
        }

        this.frame = frame;
        this.registry = registry;
        this.statusProvider = statusProvider;
        this.statusHandler = statusHandler;
        this.controllerFactory = controllerFactory;

        initView();
    }

    private void initView() {
        // initView runs in the constructor and again in dispose(), each time creating a new panel,
        // a new step host for the further-identities panel, and a new listener registration on the
        // panel's actions.
        page = new IdentityListPanel(0);

        setStepHost(new ContainerPanelView(page.getFurtherIdentitiesPanel()));
        page.getActionController().addListener(this);
    }

    @Override
    public void enter() {
        super.enter();

        // The listener is registered before initList(), so the controllers are built after events
        // can already arrive.
        statusProvider.addListener(this);

        initList();
    }

    @Override
    public void onStateChanged(final ConnectionState state) {
        if (activeController != null) {
            activeController.onConnectionChanged(state);
        }
        // The cast assumes every step is an IdentityController; in this class only
        // rebuildControllers adds steps.
        for (Step stepController : getSteps()) {
            ((IdentityController) stepController).onConnectionChanged(state);
        }
    }

    @Override
    public void dispose() {
        // Tears down the child steps, the active controller and the panel, then stops listening; a
        // later enter() builds everything again through initList().
        super.dispose();
        if (activeController != null) {
            activeController.dispose();
        }
        initView();

        statusProvider.removeListener(this);
    }

    @Override
    public void onIdentityAdded(Identity identity) {
        // Recreates every non-active controller; the active controller is left untouched.
        rebuildControllers();

        // mehr identitäten verfügbar?
        page.updateFurtherIdentities(countOtherIdentities());
    }

    @Override
    public void onIdentityRemoved(Identity identity) {
        removeIdentityController(identity);

        // mehr identitäten verfügbar?
        page.updateFurtherIdentities(countOtherIdentities());
    }

    @Override
    public void onIdentityStatusChanged(Identity identity, IdentityStatus status) {
        // A switch happens only when the event concerns the registry's active identity and no
        // controller shows it yet, or the active controller shows a different identity.
        if (identity.equals(registry.getActiveIdentity())) {
            if (activeController == null || !identity.equals(activeController.getIdentity())) {
                // aktive identität geändert.
                switchController(identity);
            }
        }

        // Every controller receives the identity; each one ignores it unless it is equal to its
        // own.
        if (activeController != null) {
            activeController.onIdentityChanged(identity);
        }

        for (Step stepController : getSteps()) {
            ((IdentityController) stepController).onIdentityChanged(identity);
        }

        // mehr identitäten verfügbar?
        page.updateFurtherIdentities(countOtherIdentities());
    }

    /**
     * Führt einen Cancel aus.
     */
    @Override
    public void completeOk() {
        // The OK action of this composite disposes it and reports CANCEL as the result.
        dispose();
        fireResult(WizardResult.CANCEL);
    }

    /**
     * Counts all registered identities minus the active one; three identities with one of them
     * active give 2. A null set gives 0.
     */
    private int countOtherIdentities() {
        int otherCount = 0;
        Set<Identity> identities = registry.getIdentities();

        if (identities != null) {
            otherCount = identities.size();

            if (registry.getActiveIdentity() != null) {
                otherCount--;
            }
        }

        return otherCount;
    }

    private SortedSet<Identity> sortedIdentities() {
        // The active identity is removed so that it is not shown both in its own panel and among
        // the further identities.
        SortedSet<Identity> identities = sorter.sortedCopy(registry.getIdentities());

        if (registry.getActiveIdentity() != null) {
            identities.remove(registry.getActiveIdentity());
        }

        return identities;
    }

    private void removeIdentityController(Identity identity) {
        if (activeController != null && activeController.getIdentity().equals(identity)) {
            activeController.dispose();
            activeController = null;
        }

        IdentityController identityController = null;
        for (Step stepController : getSteps()) {
            // Linear search. The variable is reset to null on every mismatch, so after the loop it
            // is non-null only when a matching controller was found.
            identityController = (IdentityController) stepController;

            if (identity.equals(identityController.getIdentity())) {
                break;
            } else {
                identityController = null;
            }
        }

        if (identityController != null) {
            removeStep(identityController);
        }
    }

    private void initList() {
        Identity activeIdentity = registry.getActiveIdentity();

        // With no active identity, only the further-identities list is built.
        if (activeIdentity != null) {
            // aktive Identität öffnen.
            openController(activeIdentity);
        }

        rebuildControllers();

        page.updateFurtherIdentities(countOtherIdentities());
    }

    private void openController(Identity identity) {
        // Key store check; the result is ignored here.
        KeyStoreValidator.checkKeyStore(registry, identity);

        // The active controller is hosted in the active-identity panel, not in the step host. It
        // is entered directly and observed, but never added to getSteps().
        activeController = controllerFactory.createIdentityController(frame, new ContainerPanelView(page.getActiveIdentityPanel()),
                registry, identity, statusProvider, statusHandler);
        activeController.enter();

        observeStep(activeController);
    }

    private void rebuildControllers() {
        // Every child step is disposed and recreated from the current registry, sorted and without
        // the active identity.
        disposeAll();

        SortedSet<Identity> identities = sortedIdentities();
        IdentityController controller;

        for (Identity identity : identities) {
            controller = controllerFactory.createIdentityController(frame, getContainer(), registry, identity, statusProvider,
                    statusHandler);

            addStep(controller);
        }

    }

    private void switchController(Identity activeIdentity) {
        if (activeController != null) {
            activeController.dispose();
            activeController = null;
        }

        // The list is rebuilt before opening the new active controller, so the newly active
        // identity drops out of the further identities and the previous one is added to them.
        rebuildControllers();

        openController(activeIdentity);
    }

    @Override
    public void onModelChanged(FrameWindow frame) {
        this.frame = frame;
    }
}
