package ch.hin.cs.client.ui.views;

import ch.hin.cs.client.check.CertificateMessageAction;
import ch.hin.cs.client.check.ChangeProxySettingsAction;
import ch.hin.cs.client.check.IdentityMessageAction;
import ch.hin.cs.client.check.MessageAction;
import ch.hin.cs.client.check.PrimaryMessageAction;
import ch.hin.cs.client.check.UpgradeAction;
import ch.hin.cs.client.ui.controller.ClientManagementController;
import ch.hin.cs.client.ui.controller.RegistrationWizardController;
import ch.hin.cs.client.ui.renew.wizard.RenewWizardController;
import ch.hin.cs.client.ui.widgets.tooltips.Command;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

import org.apache.log4j.Logger;

/**
 * Turns the action of a check message into the command that the status page runs for it. The
 * commands open their windows from the main frame of the ClientManagementController.
 */
public class MessageActionFactory {

    private static final Logger logger = Logger.getLogger(MessageActionFactory.class);

    private RegistrationWizardController registrationWizard;
    private RenewWizardController renewWizard;
    private ClientManagementController controller;

    public MessageActionFactory(RegistrationWizardController registrationWizard, RenewWizardController renewWizard) {
        if (registrationWizard == null) {
            throw new IllegalArgumentException("The RegistrationWizardController must not be 'null'!");
        }

        if (renewWizard == null) {
            throw new IllegalArgumentException("The RenewWizardController must not be 'null'!");
        }

        this.registrationWizard = registrationWizard;
        this.renewWizard = renewWizard;
    }

    /**
     * Set after construction, because the controller itself is built with this factory.
     */
    public void setController(ClientManagementController controller) {
        this.controller = controller;
    }

    /**
     * @return the command for the action, or null for no action or an action of unknown type
     */
    public Command toCommand(final MessageAction action) {
        if (action instanceof PrimaryMessageAction) {
            return new Command() {
                @Override
                public void execute() {
                    // The dialog opens over the status page; the identity page would open a second one
                    // by itself while the registry is empty.
                    registrationWizard.startCertificateWizard(controller.openStatusInformation());
                }
            };
        } else if (action instanceof IdentityMessageAction) {
            return new Command() {
                @Override
                public void execute() {
                    controller.openIdentityManagement();
                }
            };
        } else if (action instanceof CertificateMessageAction) {
            return new Command() {
                @Override
                public void execute() {
                    controller.openIdentityManagement();
                    renewWizard.showWizard(controller.getWizard(), ((CertificateMessageAction) action).getModel(),
                            RevocationReason.AFFILIATION_CHANGED);
                }
            };
        } else if (action instanceof UpgradeAction) {
            return new Command() {
                @Override
                public void execute() {
                    controller.openClientUpgrade();
                }
            };
        } else if (action instanceof ChangeProxySettingsAction) {
            return new Command() {
                @Override
                public void execute() {
                    controller.openNetworkConfig();
                }
            };
        }

        if (action != null) {
            logger.warn("No command for the message action " + action);
        }
        return null;
    }
}
