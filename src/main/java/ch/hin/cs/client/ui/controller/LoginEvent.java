package ch.hin.cs.client.ui.controller;

import java.util.Arrays;

/**
 * Event model for getting the user's credentials.
 */
public final class LoginEvent {

    /** Name of login. */
    private final String loginName;
    /**
     * The passphrase is copied on the way in and on the way out, so changing or clearing the
     * caller's array does not affect the event, and the reverse holds too.
     */
    private final char[] passphrase;

    /** Remember the passphrase, and do not ask again. */
    private boolean remember = false;

    /**
     * New instance.
     * 
     * @param loginName Name of login
     * @param passphrase Password (never <code>null</code>, but may contain an empty string)
     */
    public LoginEvent(String loginName, char[] passphrase) {
        // Check arguments
        if (passphrase == null) {
            // Only null is rejected; an empty passphrase is allowed.
            throw new IllegalArgumentException("The passphrase must not be 'null'!");
        }

        this.loginName = loginName;
        this.passphrase = Arrays.copyOf(passphrase, passphrase.length);
    }

    /** @return Name of login, may be <code>null</code> */
    public String getLoginName() {
        return loginName;
    }

    /** @return A copy of the passphrase, never <code>null</code>, but may be empty */
    public char[] getPassphrase() {
        return Arrays.copyOf(passphrase, passphrase.length);
    }

    /** Remember the passphrase, do not ask again. */
    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    /** @return <code>true</code>, when the user does not want to be asked again. */
    public boolean isRemember() {
        return remember;
    }

    @Override
    public String toString() {
        // The passphrase is left out, so logging an event never prints it.
        return "LoginEvent [loginName=" + loginName + "]";
    }
}
