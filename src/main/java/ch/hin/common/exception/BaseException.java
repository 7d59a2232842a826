package ch.hin.common.exception;

/**
 * Common base of the unchecked exceptions shared by client and server code.
 */
public class BaseException extends RuntimeException {

   public BaseException(String message, Throwable cause) {
      super(message, cause);
   }

   public BaseException(Throwable cause) {
      super(cause);
   }
}
