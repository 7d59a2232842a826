/*
 * Builds IdentityController instances through their public constructor; IdentityListController
 * takes this factory through a package-private constructor, so a different factory can be supplied
 * there.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.support.ConnectionStatePolicy;
import ch.hin.cs.client.ui.widgets.WizardHost;

public class IdentityControllerFactory {

    public IdentityController createIdentityController(FrameWindow frame, WizardHost host, IdentityRegistry identityRegistry,
            Identity identity, StatusProvider statusProvider, ConnectionStatePolicy statusHandler) {
        return new IdentityController(frame, host, identityRegistry, identity, statusProvider, statusHandler);
    }

}
