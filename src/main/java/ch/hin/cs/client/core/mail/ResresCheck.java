package ch.hin.cs.client.core.mail;

import ch.hin.common.exception.CommunicationException;
import ch.hin.cs.client.check.AbstractCheck;
import ch.hin.cs.client.check.CheckRunner;
import ch.hin.cs.client.check.Message;
import ch.hin.cs.client.check.MessageLevel;
import ch.hin.cs.client.core.version.ConfigurationService;
import ch.hin.cs.client.ui.i18n.Messages;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reports the results of a check run to the administrator: the headless client shows no check
 * messages, so the errors and warnings of the checks that ran before this one are mailed, together
 * with the client version. A run without errors and warnings sends no mail.
 */
public class ResresCheck extends AbstractCheck
{
   private static final Logger logger = Logger.getLogger(ResresCheck.class);

   private Mailer mailer;
   private CheckRunner checkRunner;
   private ConfigurationService configurationService;

   public ResresCheck(Mailer mailer, CheckRunner checkRunner, ConfigurationService configurationService)
   {
      super(Messages.getMessage("ResresCheck.title"));
      this.mailer = mailer;
      this.checkRunner = checkRunner;
      this.configurationService = configurationService;
   }

   protected void doCheck()
   {
      List<Message> results = checkRunner.getMessagesOfLevel(MessageLevel.ERROR);
      results.addAll(checkRunner.getMessagesOfLevel(MessageLevel.WARNING));
      if (results.isEmpty())
      {
         return;
      }
      StringBuilder text = new StringBuilder();
      for (Message result : results)
      {
         text.append(result).append('\n');
      }
      String version = configurationService.getValue();
      try
      {
         mailer.sendMail(Messages.formatMessage("ResresCheck.mail.subject", version, results.size()),
               Messages.formatMessage("ResresCheck.mail.message", version, text));
      }
      catch (CommunicationException e)
      {
         logger.warn("Could not mail the check results", e);
         addMessage(new Message(MessageLevel.WARNING, Messages.getMessage("ResresCheck.Warning.CouldNotSendMail")));
      }
   }
}
