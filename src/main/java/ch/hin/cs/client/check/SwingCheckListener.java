/*
 * Forwards each CheckListener callback to a delegate on the Swing event dispatch thread through
 * invokeLater, so the delegate may touch Swing components while the runner calls from another
 * thread. Each callback only queues work and returns at once, and the delegate receives the calls
 * later in the same order.
 */
package ch.hin.cs.client.check;

import javax.swing.SwingUtilities;

public class SwingCheckListener implements CheckListener
{
   private CheckListener delegate;

   public SwingCheckListener(CheckListener delegate)
   {
      this.delegate = delegate;
   }

   /**
    * Holds the check object itself, so the delegate reads its state when the event runs, possibly
    * after the check has already finished.
    */
   private class CheckStartedNotifier implements Runnable
   {
      private Check check;

      public CheckStartedNotifier(Check check)
      {
         this.check = check;
      }

      @Override
      public void run()
      {
         delegate.onCheckStarted(check);
      }
   }

   private class CheckFinishedNotifier implements Runnable
   {
      private Check check;

      public CheckFinishedNotifier(Check check)
      {
         this.check = check;
      }

      @Override
      public void run()
      {
         delegate.onCheckFinished(check);
      }
   }

   @Override
   public void onRunStarted()
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            delegate.onRunStarted();
         }
      });
   }

   @Override
   public void onCheckStarted(Check check)
   {
      SwingUtilities.invokeLater(new CheckStartedNotifier(check));
   }

   @Override
   public void onCheckFinished(Check check)
   {
      SwingUtilities.invokeLater(new CheckFinishedNotifier(check));
   }

   @Override
   public void onRunFinished()
   {
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            delegate.onRunFinished();
         }
      });
   }

   @Override
   public String toString()
   {
      // Includes the delegate, so CheckRunner's add and remove log lines show which listener is
      // wrapped.
      return SwingCheckListener.class.getName() + ": " + delegate;
   }
}
