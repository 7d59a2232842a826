/*
 * Minimal view of a login: a display title and its password.
 */
package ch.hin.cs.client.ui.account;

public interface Credential {
  String getTitle();

  char[] getPassword();
}
