/*
 * Common contract for accounts shown in the UI: title, user, secret, lock state, and the kind and
 * mode setters.
 */
package ch.hin.cs.client.ui.account;

import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;

public interface Account {
  String getTitle();
  char[] getSecret();

  String getUser();

  void setKind(AccountKind kind);

  void setMode(AccessMode mode);

  boolean isLocked();
}
