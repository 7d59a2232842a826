package ch.hin.exceptions;

public class WrappedUncheckedException extends RuntimeException {
   
   public WrappedUncheckedException(String string) {
      super(string);
   }
   
   public WrappedUncheckedException(Throwable cause) {
      super(cause);
   }   
}
