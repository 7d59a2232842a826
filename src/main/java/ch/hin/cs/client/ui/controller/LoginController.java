/*
 * Wizard step that shows a TitledPanel with a title, a text and the login name of an identity from
 * the registry. When OK is pressed it completes the step and then asks CheckRunner to run its
 * checks.
 */
package ch.hin.cs.client.ui.controller;

import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.core.service.ServiceLocator;
import ch.hin.cs.client.ui.views.TitledPanel;
import ch.hin.cs.client.ui.widgets.AbstractStep;
import ch.hin.cs.client.ui.widgets.WizardHost;

/**
 * Steuert die Login-Seite.
 */
public class LoginController extends AbstractStep<TitledPanel> {

    public LoginController(String loginName, IdentityRegistry identityRegistry, String title, String text, WizardHost host) {
        super(host);

        if (loginName == null) {
            throw new IllegalArgumentException("The login name must not be 'null'!");
        }

        if (identityRegistry == null) {
            throw new IllegalArgumentException("The IdentityRegistry must not be 'null'!");
        }

        // If the registry returns null for this name, the next line throws a NullPointerException.
        Identity identity = identityRegistry.getIdentity(loginName);

        // The panel shows the login name stored in the identity, not the string passed in.
        this.page = new TitledPanel(title, text, identity.getLoginName());

        page.getActionController().addListener(this);
    }

    @Override
    public void completeOk() {
        super.completeOk();
        // The checks run only after the superclass has completed the step.
        ServiceLocator.getService(CheckRunner.class).runChecks(true);
    }
}
