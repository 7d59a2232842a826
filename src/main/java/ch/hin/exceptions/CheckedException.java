/*
 * Checked exception carrying a message, a cause, or both; callers must declare or catch it.
 */
package ch.hin.exceptions;

public class CheckedException extends Exception {
   
   public CheckedException(String string) {
      super(string);
   }
   
   public CheckedException(String string, Throwable cause) {
      super(string, cause);
   }
   
   public CheckedException(Throwable cause) {
      super(cause);
   }   
}
