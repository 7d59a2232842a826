package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Action offering to renew the certificate of an identity.
 */
public class CertificateMessageAction extends ModelWrapper
{
   public CertificateMessageAction(Identity identity)
   {
      super(Messages.getMessage("CertificateMessageAction.label"), identity);
   }
}
