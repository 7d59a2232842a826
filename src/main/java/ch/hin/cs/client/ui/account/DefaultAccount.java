/*
 * Plain mutable account record carrying title, user, password, description, kind, access mode and
 * a note; it also serves as a Credential and reports its password as the secret.
 */
package ch.hin.cs.client.ui.account;

import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;

public class DefaultAccount implements Account, Credential {
  private String title;
  private String user;
  private char[] password;
  private String description;
  private AccountKind kind;
  private AccessMode mode;
  private String note;

  public String getDescription() {
    return description;
  }

  public AccountKind getKind() {
    return kind;
  }

  @Override
  public char[] getSecret() {
    return getPassword();
  }

  @Override
  public String getUser() {
    return user;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public char[] getPassword() {
    // Returns the stored array itself, so a caller that clears it also clears this account's
    // password.
    return password;
  }

  public AccessMode getMode() {
    return mode;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  @Override
  public void setKind(AccountKind kind) {
    this.kind = kind;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPassword(char[] password) {
    // Keeps the caller's array as given, and null is accepted.
    this.password = password;
  }

  @Override
  public void setMode(AccessMode mode) {
    this.mode = mode;
  }

  @Override
  public boolean isLocked() {
    // Always false, because this type keeps no lock state, unlike CertificateAccount and
    // EditableAccount.
    return false;
  }

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }
}
