package ch.hin.cs.client.check;

import java.util.Collection;

/**
 * Interface for checks which validate certain preconditions within the
 * application.
 */
public interface Check
{
   /**
    * Starts executing the check. <br>
    * Afterwards the check is no longer {@link #isPending() pending}. <br>
    * In order to make it pending again, it has to be invalidated.
    */
   void run();

   /**
    * @return the pretty name for this check.
    */
   String getName();

   /**
    * @return a collection of {@link Message}s.
    */
   Collection<Message> getMessages();

   /**
    * @return A collection of {@link Message}s filtered by {@link MessageLevel}
    */
   Collection<Message> getMessagesOfLevel(MessageLevel level);

   /**
    * @return <code>true</code> when the check is running,
    *         <code>false</code> otherwise.
    */
   boolean isRunning();

   /**
    * @return <code>true</code> when the check has not yet been executed,
    *         <code> false</code> otherwise.
    */
   boolean isPending();

   /**
    * Resets the check so that it becomes pending again. All old results are
    * removed.
    */
   void invalidate();
}
