/*
 * Reports problems with the active identity as check messages. A warning is added whenever
 * KeyStoreValidator reports the identity registry's key store as unavailable, whether or not the
 * user is authenticated. Only for an authenticated user is the certificate validity status of the
 * active login name fetched and mapped to at most one message: a warning for WILL_EXPIRE, and
 * errors for WILL_EXPIRE_SOON, both expired statuses and USER_INACTIVE. The expiry date in the
 * text comes from the authenticator's certificate, and a failed status lookup becomes a logged
 * warning plus an error message.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.identity.IdentityRegistry;
import ch.hin.cs.client.security.CertificateDetails;
import ch.hin.cs.client.identity2.CertificateAuthenticator;
import ch.hin.cs.client.upgrade.error.UpgradeException;
import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.server.service.certificate.CertificateValidityStatus;

import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;

public class ActiveIdentityCheck extends AbstractCheck
{
   private static final Logger logger = Logger.getLogger(ActiveIdentityCheck.class);

   private CertificateAuthenticator certificateAuthenticator;
   private IdentityRegistry identityRegistry;
   private Authenticator authenticator;
   /**
    * Created once in the constructor and used only to turn the certificate's not-after date into
    * display text.
    */
   private CertificateDetails certificateFormatter;

   public ActiveIdentityCheck(CertificateAuthenticator certificateAuthenticator, IdentityRegistry identityRegistry, Authenticator authenticator)
   {
      super(Messages.getMessage("ActiveIdentityCheck.title"));
      this.certificateAuthenticator = certificateAuthenticator;
      this.identityRegistry = identityRegistry;
      this.authenticator = authenticator;

      certificateFormatter = new CertificateDetails();
   }

   protected void doCheck()
   {
      if (!KeyStoreValidator.isAvailable(identityRegistry))
      {
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("ActiveIdentityCheck.Message.KeyStoreUnavailable")));
      }

      // Without authentication the key store warning is the only message this check can produce.
      if (authenticator.isAuthenticated())
      {
         try
         {
            String loginName = identityRegistry.getActiveLoginName();

            CertificateValidityStatus status = certificateAuthenticator.checkActiveIdentity(loginName);

            // Statuses not listed below, such as a plain valid one, fall to the empty default and
            // add nothing.
            switch (status)
            {
            case WILL_EXPIRE:
               addMessage(MessageLevel.WARNING, Messages.getMessage("ActiveIdentityCheck.IdentityExpires", loginName, formatExpiry()));
               break;

            case WILL_EXPIRE_SOON:
               addMessage(MessageLevel.ERROR, Messages.getMessage("ActiveIdentityCheck.IdentityExpiresSoon", loginName, formatExpiry()));
               break;

            // Both expired statuses share one message, which carries the login name but no date.
            case EXPIRED_EXISTS:
            case EXPIRED:
               addMessage(MessageLevel.ERROR, Messages.getMessage("ActiveIdentityCheck.IdentityExpired", loginName));
               break;
            case USER_INACTIVE:
               addMessage(MessageLevel.ERROR, Messages.getMessage("ActiveIdentityCheck.errorUserInactive", loginName));
               break;
            default:
            }
         }
         catch (UpgradeException e)
         {
            logger.warn("Could not retrieve CertificateStatus", e);
            addMessage(MessageLevel.ERROR, Messages.getMessage("ActiveIdentityCheck.errorCertificateValidationException"));
         }
      }
   }

   /**
    * Returns the empty string when the user is not authenticated or the authenticator has no
    * certificate, so the expiry message is then formatted with an empty date argument.
    */
   private String formatExpiry()
   {
      String expiry = "";

      if (authenticator.isAuthenticated())
      {
         X509Certificate certificate = authenticator.getCertificate();
         if (certificate != null)
         {
            expiry = certificateFormatter.formatNotAfter(certificate);
         }
      }

      return expiry;
   }

   /**
    * Wraps level and text in a Message and hands it to the inherited addMessage, which logs it at
    * the matching log level before storing it.
    */
   private void addMessage(MessageLevel level, String text)
   {
      addMessage(new Message(level, text));
   }
}
