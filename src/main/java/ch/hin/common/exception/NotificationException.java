package ch.hin.common.exception;

/**
 * A notification, such as a mail to the administrator, could not be delivered.
 */
public class NotificationException extends RuntimeException {

   public NotificationException(String message, Throwable cause) {
      super(message, cause);
   }
}
