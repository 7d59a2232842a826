package ch.hin.cs.client.check;

import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Action offering the identity management for a problem with an identity.
 */
public class IdentityMessageAction extends ModelWrapper
{
   public IdentityMessageAction(Identity identity)
   {
      super(Messages.getMessage("IdentityMessageAction.label"), identity);
   }
}
