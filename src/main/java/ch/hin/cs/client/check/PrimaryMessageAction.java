package ch.hin.cs.client.check;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Action offering to register an identity when there is none.
 */
public class PrimaryMessageAction extends MessageAction
{
   public PrimaryMessageAction()
   {
      super(Messages.getMessage("PrimaryMessageAction.label"));
   }
}
