package ch.hin.cs.client.application.lifecycle;

/**
 * Levels of status information for the client.
 *
 */
public enum StatusLevel {
  /**
   * Indicates a success case.
   */
  OK,
  /**
   * Indicates a general problem.
   */
  WARNING,
  /**
   * Indicates a problem with the
   * client.
   */
  ERROR
}
