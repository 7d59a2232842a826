package ch.hin.cs.client.check;

/**
 * Interface for all Check listeners.
 */
public interface CheckListener
{
   /**
    * Notification that the {@link CheckRunner} run has started.
    */
   void onRunStarted();

   /**
    * Notification that the provided {@link Check} has started.
    * 
    * @param check
    */
   void onCheckStarted(Check check);

   /**
    * Notification that the provided {@link Check} has finished.
    * 
    * @param check
    */
   void onCheckFinished(Check check);

   /**
    * Notification that the {@link CheckRunner} has finished.
    */
   void onRunFinished();
}
