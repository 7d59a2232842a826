package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StatusProvider;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Reports a missing or unusable identity and the status of the active identity, each with the
 * action that mends it: registration, identity management or certificate renewal.
 */
public class ConnectionStatusCheck extends AbstractCheck
{
   private IdentityRegistry identityRegistry;
   private ConnectionStateTracker connectionStateTracker;
   private StatusProvider statusProvider;

   public ConnectionStatusCheck(IdentityRegistry identityRegistry, ConnectionStateTracker connectionStateTracker, StatusProvider statusProvider)
   {
      super(Messages.getMessage("ConnectionStatusCheck.title"));
      this.identityRegistry = identityRegistry;
      this.connectionStateTracker = connectionStateTracker;
      this.statusProvider = statusProvider;
   }

   protected void doCheck()
   {
      Identity active = identityRegistry.getActiveIdentity();
      if (active == null)
      {
         if (identityRegistry.isEmpty())
         {
            addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.NoIdentity"), new PrimaryMessageAction()));
         }
         return;
      }
      if (connectionStateTracker.getState() == ConnectionState.UNUSABLE_IDENTITIES_ONLY)
      {
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.UnusableIdentitiesOnly"), new IdentityMessageAction(active)));
      }
      String loginName = active.getLoginName();
      switch (statusProvider.getIdentityStatus(active))
      {
      case CERT_EXPIRES:
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("ConnectionStatusCheck.CertificateExpires", loginName), new CertificateMessageAction(active)));
         break;
      case CERT_ALMOST_EXPIRED:
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.CertificateExpiresSoon", loginName), new CertificateMessageAction(active)));
         break;
      case CERT_EXPIRED:
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.CertificateExpired", loginName), new CertificateMessageAction(active)));
         break;
      case CERT_REVOKED:
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.CertificateRevoked", loginName), new IdentityMessageAction(active)));
         break;
      case KEYSTORE_UNAVAILABLE:
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.KeyStoreUnavailable", loginName), new IdentityMessageAction(active)));
         break;
      case USER_INACTIVE:
      case HIN_CLIENT_INACTIVE:
         addMessage(new Message(MessageLevel.ERROR, Messages.getMessage("ConnectionStatusCheck.IdentityInactive", loginName), new IdentityMessageAction(active)));
         break;
      default:
      }
   }
}
