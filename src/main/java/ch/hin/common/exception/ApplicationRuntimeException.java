package ch.hin.common.exception;

public class ApplicationRuntimeException extends RuntimeException {
   
   public ApplicationRuntimeException(String string) {
      super(string);
   }
   
   public ApplicationRuntimeException(Throwable cause) {
      super(cause);
   }   
}
