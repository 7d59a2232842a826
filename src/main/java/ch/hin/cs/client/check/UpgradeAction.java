package ch.hin.cs.client.check;

import ch.hin.cs.client.ui.i18n.Messages;

/**
 * Action attached to the version messages in VersionCheck; offers the client upgrade.
 */
public class UpgradeAction extends MessageAction
{
   public UpgradeAction()
   {
      super(Messages.getMessage("UpgradeAction.Upgrade"));
   }
}
