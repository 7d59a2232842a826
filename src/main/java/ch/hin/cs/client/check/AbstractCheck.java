package ch.hin.cs.client.check;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.apache.log4j.Logger;

/**
 * Abstract Superclass implementing common functionality among all checks.
 */
public abstract class AbstractCheck implements Check
{
   private static final Logger logger = Logger.getLogger(Check.class);

   private String name;
   private Collection<Message> messages = new ArrayList<>();
   /**
    * Volatile so other threads polling isRunning or isPending see the current state without
    * locking.
    */
   private volatile boolean running;
   /**
    * A new check is pending until its first run has finished.
    */
   private volatile boolean pending = true;

   public AbstractCheck(String name)
   {
      this.name = name;
   }

   /**
    * @return the display name of the check.
    */
   public String getName()
   {
      return name;
   }

   /**
    * Runs the check and adds messages.
    */
   public void run()
   {
      logger.info("Starting Check: " + name);
      // Messages from the previous run are dropped before this run starts.
      messages.clear();
      try
      {
         running = true;
         sleepRandomly();
         doCheck();
      }
      finally
      {
         // Runs even when doCheck throws, for example CheckInterruptedException, so the check
         // never stays running or pending.
         pending = false;
         running = false;
      }
      logger.info("Finished Check: " + name);
   }

   /**
    * Waits for a random duration up to 500 milliseconds.
    */
   private void sleepRandomly()
   {
      try
      {
         // Delay of 0 to 499 ms before doCheck starts.
         int wait = new Random().nextInt(500);
         Thread.sleep(wait);
      }
      catch (InterruptedException e)
      {
         // An interrupt only shortens the delay; doCheck still runs afterwards.
         logger.warn("Caught InterruptedException", e);
      }
   }

   /**
    * Abstract method run once. Remember to call addMessage here if needed.
    */
   protected abstract void doCheck();

   /**
    * @return Messages of this check
    */
   public Collection<Message> getMessages()
   {
      // Returns the live collection, not a copy.
      return messages;
   }

   protected void addMessage(Message message)
   {
      String logMessage = "Check \"" + name + "\": Adding message: " + message;
      if (message.getLevel() == MessageLevel.ERROR)
      {
         logger.error(logMessage);
      }
      else if (message.getLevel() == MessageLevel.WARNING)
      {
         logger.warn(logMessage);
      }
      else
      {
         logger.info(logMessage);
      }
      messages.add(message);
   }

   /**
    * @param level
    * @return only the messages with the given {@link MessageLevel}
    */
   public List<Message> filterMessages(MessageLevel level)
   {
      // New list in the order messages were added; empty when no message has that level.
      List<Message> ret = new ArrayList<>();
      for (Message message : messages)
      {
         if (message.getLevel() == level)
         {
            ret.add(message);
         }
      }

      return ret;
   }

   /**
    * @return <code>true</code> when the check is running,
    *         <code>false</code> otherwise.
    */
   public boolean isRunning()
   {
      return running;
   }

   /**
    * @return <code>true</code> when the check has not yet been executed,
    *         <code> false</code> otherwise.
    */
   public boolean isPending()
   {
      return pending;
   }

   /**
    * Resets the check so that it becomes pending again and removes the old
    * messages.
    */
   public void invalidate()
   {
      pending = true;
      clearMessages();
   }

   public void clearMessages()
   {
      // Replaces rather than clears, so a collection obtained earlier from getMessages keeps its
      // old contents.
      messages = new ArrayList<>();
   }

   public Collection getMessagesOfLevel(MessageLevel level)
   {
      return filterMessages(level);
   }

}
