package ch.hin.common.exception;

public class CommunicationException extends NotificationException {

   public CommunicationException(String message, Throwable cause) {
      super(message, cause);
   }
}
