package ch.hin.cs.client.application.lifecycle;

import ch.hin.common.exception.BaseException;

/**
 * Global exception at application level.
 *
 */
public class ApplicationException extends BaseException {

  /**
   * Constructor with exception message and cause.
   * 
   * @param message the text
   * @param cause the original reason
   */
  public ApplicationException(final String message, final Throwable cause) {
    // Keeps the cause attached, so callers such as fatalError in GuiLauncher can report the
    // underlying failure.
    super(message, cause);
  }
}
