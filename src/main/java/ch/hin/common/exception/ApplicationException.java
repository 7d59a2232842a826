package ch.hin.common.exception;

public class ApplicationException extends BaseException {

   public ApplicationException(String message, Throwable cause) {
      super(message, cause);
   }

   public ApplicationException(Throwable cause) {
      super(cause);
   }
}
