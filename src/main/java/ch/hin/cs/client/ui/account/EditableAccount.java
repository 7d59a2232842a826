/*
 * Account built from user-entered fields: title, login, description, password, lock flag and
 * label, plus a count of recorded login attempts for Profile. Password arrays are copied both when
 * stored and when read.
 */
package ch.hin.cs.client.ui.account;

import java.util.Arrays;

import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;

public class EditableAccount implements Account, Credential, Profile {
  private String title;
  private String login;
  private String description;
  private char[] password;
  private boolean locked;
  private String label;
  private int attempts;


  public String getDescription() {
    return description;
  }

  @Override
  public char[] getSecret() {
    return getPassword();
  }

  public String getLogin() {
    return login;
  }

  @Override
  public String getUser() {
    // The login is held in getLogin, not getUser, so callers using the Account view see null here.
    return null;
  }

  @Override
  public String getTitle() {
    return title;
  }

  @Override
  public char[] getPassword() {
    return password == null ? null : Arrays.copyOf(password, password.length);
  }

  @Override
  public void setKind(AccountKind kind) {
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setLogin(String login) {
    this.login = login;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setPassword(char[] password) {
    // Throws NullPointerException for a null array, so a password can't be cleared through this
    // setter.
    this.password = Arrays.copyOf(password, password.length);
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  @Override
  public void setMode(AccessMode mode) {

  }

  @Override
  public boolean isLocked() {
    return locked;
  }

  @Override
  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void recordAttempt() {
    // Capped at Integer.MAX_VALUE so the count cannot overflow; after the second call
    // isFirstAttempt stays false.
    if(attempts < Integer.MAX_VALUE)
      attempts++;
  }

  @Override
  public boolean isFirstAttempt() {
    return attempts == 1;
  }
}
