package ch.hin.cs.client.check;

import ch.hin.cs.client.auth.Authenticator;
import ch.hin.cs.client.connection.proxy.ProxyConnector;
import ch.hin.cs.client.core.loader.ac2.HostMatcherPair;
import ch.hin.cs.client.core.loader.ac2.HostMatcherSlot;
import ch.hin.cs.client.core.loader.client.ClientMatcherPair;
import ch.hin.cs.client.core.loader.client.ClientMatcherSlot;
import ch.hin.cs.client.core.loader.settings.SettingsProvider;
import ch.hin.cs.client.core.loader.settings.SettingsSlot;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilterProvider;
import ch.hin.cs.client.core.loader.useragent.UserAgentFilterSlot;
import ch.hin.cs.client.proxy.HttpProxyHandler;
import ch.hin.cs.client.ui.i18n.Messages;
import ch.hin.cs.client.whitelist.WhiteListProvider;

/**
 * Downloads the rule lists again (each loader falls back to its cached copy) and hands them to the
 * running proxy: the white list to the handler, the other lists to the router's slots. The
 * authenticator and connector of the constructor are not needed for that, since every loader brings
 * its own connection.
 */
public class ServicesCheck extends AbstractCheck
{
   private HttpProxyHandler httpProxyHandler;
   private WhiteListProvider whiteListProvider;
   private UserAgentFilterProvider userAgentFilterProvider;
   private UserAgentFilterSlot userAgentFilterSlot;
   private SettingsProvider settingsProvider;
   private SettingsSlot settingsSlot;
   private ClientMatcherPair clientMatcherPair;
   private ClientMatcherSlot clientMatcherSlot;
   private HostMatcherPair hostMatcherPair;
   private HostMatcherSlot hostMatcherSlot;

   public ServicesCheck(Authenticator authenticator, ProxyConnector proxyConnector, HttpProxyHandler httpProxyHandler,
         WhiteListProvider whiteListProvider, UserAgentFilterProvider userAgentFilterProvider,
         UserAgentFilterSlot userAgentFilterSlot, SettingsProvider settingsProvider, SettingsSlot settingsSlot,
         ClientMatcherPair clientMatcherPair, ClientMatcherSlot clientMatcherSlot, HostMatcherPair hostMatcherPair,
         HostMatcherSlot hostMatcherSlot)
   {
      super(Messages.getMessage("ServicesCheck.title"));
      this.httpProxyHandler = httpProxyHandler;
      this.whiteListProvider = whiteListProvider;
      this.userAgentFilterProvider = userAgentFilterProvider;
      this.userAgentFilterSlot = userAgentFilterSlot;
      this.settingsProvider = settingsProvider;
      this.settingsSlot = settingsSlot;
      this.clientMatcherPair = clientMatcherPair;
      this.clientMatcherSlot = clientMatcherSlot;
      this.hostMatcherPair = hostMatcherPair;
      this.hostMatcherSlot = hostMatcherSlot;
   }

   protected void doCheck()
   {
      httpProxyHandler.setWhiteList(whiteListProvider.getWhiteList());
      userAgentFilterSlot.replaceWith(userAgentFilterProvider.getRemoteFilter());
      settingsSlot.replaceWith(settingsProvider.loadRemote());
      clientMatcherSlot.replaceWith(clientMatcherPair.loadRemote());
      hostMatcherSlot.replaceWith(hostMatcherPair.loadRemote());
   }
}
