package ch.hin.cs.client.check;

import ch.hin.cs.client.info.InfoException;
import ch.hin.cs.client.info.InfoMessage;
import ch.hin.cs.client.info.InfoProvider;
import ch.hin.cs.client.ui.i18n.Messages;

import org.apache.log4j.Logger;

/**
 * Shows each currently active info message of the server as an INFO message.
 */
public class InfoCheck extends AbstractCheck
{
   private static final Logger logger = Logger.getLogger(InfoCheck.class);

   private InfoProvider infoProvider;

   public InfoCheck(InfoProvider infoProvider)
   {
      super(Messages.getMessage("InfoCheck.title"));
      this.infoProvider = infoProvider;
   }

   protected void doCheck()
   {
      try
      {
         for (InfoMessage info : infoProvider.fetch().getActiveMessages())
         {
            addMessage(new Message(MessageLevel.INFO, info.getMessage().getText()));
         }
      }
      catch (InfoException e)
      {
         logger.warn("Could not load info messages", e);
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("InfoCheck.Warning.CouldNotLoadInfoMessages")));
      }
   }
}
