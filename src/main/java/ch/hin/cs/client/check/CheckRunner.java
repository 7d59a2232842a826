/*
 * Keeps an ordered list of checks and of listeners, and runs the checks one after another on the
 * calling thread. A run first invalidates every check, then sends run-started and, for each check,
 * started and finished notifications around its run. A CheckInterruptedException ends the run
 * early, and lastRun is stamped only after all checks complete, so isValid judges the last full
 * run against validityMillis. Copy-on-write lists let checks and listeners be added while a run
 * iterates over a snapshot.
 */
package ch.hin.cs.client.check;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Runs a list of checks.
 */
public class CheckRunner
{
   private static final Logger logger = Logger.getLogger(Check.class);
   /**
    * Iteration uses a snapshot, so a check added during a run is first executed by the next run.
    */
   private List<Check> checks = new CopyOnWriteArrayList<>();
   private List<CheckListener> listeners = new CopyOnWriteArrayList<>();
   private volatile boolean triggeredManually = false;
   private volatile boolean running = false;

   private volatile Date lastRun;
   /**
    * With the default of 0, isValid is true only within the same millisecond as lastRun, which in
    * practice means never.
    */
   private volatile int validityMillis = 0;

   public void addCheck(Check check)
   {
      logger.debug("Adding check " + check);
      checks.add(check);
   }

   public void addListener(CheckListener listener)
   {
      logger.debug("Adding check listener " + listener);
      listeners.add(listener);
   }
   
   public void removeListener(CheckListener listener)
   {
      // Removing a listener that was never added does not throw; it is only logged as an error.
      if (listeners.remove(listener))
      {
         logger.debug("Remove check listener " + listener);
      }
      else
      {
         logger.error("Removing check listener " + listener + " failed.");
      }
   }

   /**
    * Returns the internal list itself, so changes made by callers affect later runs.
    */
   public List<Check> getChecks()
   {
      return checks;
   }

   public void runAll()
   {
      runChecks(false);
   }

   public void runChecks(boolean triggeredManually)
   {
      logger.info("Running all checks, triggered " + (triggeredManually ? "manually" : "automatically"));
      this.triggeredManually = triggeredManually;
      this.running = true;

      // All checks are invalidated before any runs, so later checks already read as pending with
      // no messages while earlier ones are still running.
      for (Check check : checks)
      {
         check.invalidate();
      }

      notifyRunStarted();
      for (Check check : checks)
      {
         notifyCheckStarted(check);
         try
         {
            check.run();
         }
         catch (CheckInterruptedException e)
         {
            // The remaining checks are skipped and stay pending, and lastRun keeps its old value.
            // Because the finally block runs after this code, listeners get onRunFinished before
            // onCheckFinished for the interrupted check.
            running = false;
            notifyRunFinished();
            logger.info("Interrupted while running check " + check);
            return;
         }
         finally
         {
            notifyCheckFinished(check);
         }
      }
      this.running = false;
      // Stamped only on a complete run; this is the time isValid measures from.
      lastRun = new Date();
      notifyRunFinished();
      logger.info("Finished all checks");
   }

   private void notifyRunStarted()
   {
      for (CheckListener listener : listeners)
      {
         listener.onRunStarted();
      }
   }

   private void notifyRunFinished()
   {
      for (CheckListener listener : listeners)
      {
         listener.onRunFinished();
      }
   }

   private void notifyCheckStarted(Check check)
   {
      for (CheckListener listener : listeners)
      {
         listener.onCheckStarted(check);
      }
   }

   public void notifyCheckFinished(Check check)
   {
      for (CheckListener listener : listeners)
      {
         listener.onCheckFinished(check);
      }
   }

   /**
    * @param level
    * @return all messages with the given level from all checks.
    */
   public List<Message> getMessagesOfLevel(MessageLevel level)
   {
      // Messages are collected in check order, and within each check in the order that check
      // returns them.
      List<Message> messages = new ArrayList<Message>();

      for (Check check : checks)
      {
         messages.addAll(check.getMessagesOfLevel(level));
      }

      return messages;
   }

   /**
    * @return all messages from all checks.
    */
   public List<Message> getAllMessages()
   {
      List<Message> messages = new ArrayList<Message>();
      for (Check check : checks)
      {
         messages.addAll(check.getMessages());
      }

      return messages;
   }

   /**
    * @return Whether the last run of all checks has been triggered manually or
    *         not.
    */
   public boolean isTriggeredManually()
   {
      return triggeredManually;
   }

   public boolean isRunning()
   {
      return running;
   }

   public Date getLastRun()
   {
      return lastRun;
   }

   public void setValidityMillis(int validityMillis)
   {
      this.validityMillis = validityMillis;
   }

   public boolean isValid()
   {
      if (lastRun == null)
      {
         return false;
      }
      // Example: lastRun at 10:00:00.000 with validityMillis 60000 stays valid until just before
      // 10:01:00.000; the int is widened to long before the addition.
      return lastRun.getTime() + validityMillis > new Date().getTime();
   }
}
