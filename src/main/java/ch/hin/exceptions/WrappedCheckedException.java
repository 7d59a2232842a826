/*
 * Checked exception whose two constructors both require a cause; not a CheckedException subtype.
 */
package ch.hin.exceptions;

public class WrappedCheckedException extends Exception {
   
   public WrappedCheckedException(String string, Throwable cause) {
      super(string, cause);
   }
   
   public WrappedCheckedException(Throwable cause) {
      super(cause);
   }
}
