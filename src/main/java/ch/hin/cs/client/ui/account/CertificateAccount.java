/*
 * Holds one certificate-backed login: its Identity, current and previous password, revocation
 * reason, lock flag, label and a counter of recorded attempts. Passwords are copied on the way in
 * and on the way out, so callers never share the stored arrays. Setting either password arms a
 * one-shot flag that makes the next getSecret hand out the previous password; later calls return
 * the current one.
 */
package ch.hin.cs.client.ui.account;

import java.util.Arrays;

import ch.hin.cs.client.core.identity.model.AccessMode;
import ch.hin.cs.client.core.identity.model.AccountKind;
import ch.hin.cs.client.core.identity.model.Identity;
import ch.hin.cs.server.service.restrictedcertificate.RevocationReason;

/**
 * The title comes from the Identity, so getTitle throws NullPointerException until setAccount is
 * called. getUser returns null, so the key store is looked up by login each time (a renewal may
 * write it to another file).
 */
public class CertificateAccount implements Account, Credential, Profile {
  private char[] previousPassword;
  private char[] password;
  private Identity account;
  private RevocationReason certificate;
  private boolean locked;
  private boolean passwordChanged;
  private String label;
  private int attempts;

  @Override
  public char[] getSecret() {
    // Example: after setPassword(newPw), getSecret returns the previous password and clears the
    // flag, and the next getSecret returns newPw. If no previous password was ever set, that first
    // call yields null.
    if (passwordChanged) {
      passwordChanged = false;
      return getPreviousPassword();
    } else {
      return getCurrentPassword();
    }
  }

  public Identity getAccount() {
    return account;
  }

  @Override
  public String getUser() {
    return null;
  }

  @Override
  public String getTitle() {
    return account.getLoginName();
  }

  public char[] getCurrentPassword() {
    return password == null ? null : Arrays.copyOf(password, password.length);
  }

  public char[] getPreviousPassword() {
    return previousPassword == null ? null : Arrays.copyOf(previousPassword, previousPassword.length);
  }

  @Override
  public char[] getPassword() {
    return getCurrentPassword();
  }

  public RevocationReason getCertificate() {
    return certificate;
  }

  @Override
  public void setKind(AccountKind kind) {
  }

  public void setAccount(Identity account) {
    this.account = account;
  }

  public void setPassword(char[] password) {
    // Throws NullPointerException on a null array, and the flag is set even when the new value
    // equals the old one.
    this.password = Arrays.copyOf(password, password.length);
    passwordChanged = true;
  }

  public void setPreviousPassword(char[] previousPassword) {
    this.previousPassword = Arrays.copyOf(previousPassword, previousPassword.length);
    passwordChanged = true;
  }

  public void setCertificate(RevocationReason certificate) {
    this.certificate = certificate;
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
    // Stops at Integer.MAX_VALUE so the count never wraps negative; isFirstAttempt is true only
    // right after the first call.
    if(attempts < Integer.MAX_VALUE)
      attempts++;
  }

  @Override
  public boolean isFirstAttempt() {
    return attempts == 1;
  }
}
