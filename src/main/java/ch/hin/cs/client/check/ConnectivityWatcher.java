/*
 * Polls the connectivity check while the connection state is disconnected. It registers itself
 * with the tracker, and each DISCONNECTED state change starts a fresh timer task that runs the
 * check 5 seconds later and then every 30 seconds. Any other state cancels the task. Polling also
 * starts at construction when the tracker is not running, so it does not wait for a first state
 * change.
 */
package ch.hin.cs.client.check;

import ch.hin.cs.client.status.ConnectionState;
import ch.hin.cs.client.status.ConnectionStateTracker;
import ch.hin.cs.client.status.StateListener;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * Uses the Internet connectivity check at certain intervals to see if the user
 * has managed to connect to the Internet.
 */
public class ConnectivityWatcher implements StateListener
{
   /**
    * A daemon timer, so it does not keep the JVM alive; the one timer thread is reused for every
    * task.
    */
   private Timer timer = new Timer("Connectivity Watcher", true);
   private TimerTask task;

   private ConnectivityCheck check;

   public ConnectivityWatcher(ConnectivityCheck check, ConnectionStateTracker connectionStateTracker)
   {
      this.check = check;

      connectionStateTracker.addListener(this);

      if (!connectionStateTracker.isRunning())
      {
         restartTask();
      }
   }

   /**
    * Not synchronized itself; the helper methods it calls hold the lock while they change the
    * task.
    */
   public void onStateChanged(ConnectionState state)
   {
      if(state == ConnectionState.DISCONNECTED) 
      {
         restartTask();
      }
      else 
      {
         cancelTask();
      }
   }

   /**
    * Cancels first and then builds a new task, because a TimerTask cannot be scheduled a second
    * time, even after it has been cancelled.
    */
   private synchronized void restartTask()
   {
      cancelTask();
      task = new ConnectivityCheckTask(check);
      timer.schedule(task, 5 * 1000, 30 * 1000); // first run after 5 seconds, then every 30 seconds
   }

   private synchronized void cancelTask()
   {
      if (task != null)
      {
         task.cancel();
         task = null;
      }
   }

   private final static class ConnectivityCheckTask extends TimerTask
   {
      private static final Logger logger = Logger.getLogger(ConnectivityCheckTask.class);
      private ConnectivityCheck check;

      public ConnectivityCheckTask(ConnectivityCheck check)
      {
         this.check = check;
      }

      /**
       * Every exception is caught, because an uncaught exception in a TimerTask would end the
       * timer thread and stop all later polling.
       */
      public void run()
      {
         try
         {
            check.run();
         }
         catch (CheckInterruptedException e)
         {
            logger.trace(e); // expected while offline, only traced
         }
         catch (Exception e)
         {
            logger.warn("Exception during Internet connectivity check", e);
         }
      }
   }
}
