package ch.hin.common.exception;

public class SystemException extends BaseException {

   public SystemException(String message, Throwable cause) {
      super(message, cause);
   }

   public SystemException(Throwable cause) {
      super(cause);
   }
}
