package ch.hin.cs.client.ui.account;

/**
 * Implementations stop counting at Integer.MAX_VALUE, so the count never wraps back to one.
 */
public interface Profile {
  String getTitle();

  String getLabel();

  // returns `true` when exactly one login attempt has been recorded
  boolean isFirstAttempt();
}
