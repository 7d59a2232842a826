/*
 * Message action labelled with the localized change-proxy-settings text, attached to connectivity
 * errors.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.ui.i18n.Messages;

public class ChangeProxySettingsAction extends MessageAction
{
   public ChangeProxySettingsAction()
   {
      super(Messages.getMessage("ChangeProxySettingsAction.ChangeProxySettings"));
   }
}
