/*
 * Holds a login and password for one authentication attempt, plus flags telling the caller whether
 * entry was cancelled or retrying is forbidden.
 */
package ch.hin.cs.client.auth;

import java.util.Arrays;

public class Credentials {

	private String login;
	private char[] password;
	private boolean cancelled;
	private boolean doNotRetry = false;

	public Credentials() {
		
	}
	
	public Credentials(String login, char[] password) {
		this.login = login;
		this.password = Arrays.copyOf(password, password.length);
	}

	public String getLogin() {
		return login;
	}

	public char[] getPassword() {
		// Returns a fresh copy on each call, or null when built with the no-argument constructor.
		return this.password == null ? null : Arrays.copyOf(this.password, this.password.length);
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public boolean isDoNotRetry() {
		return doNotRetry;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
	
	public void setDoNotRetry(boolean doNotRetry) {
		this.doNotRetry = doNotRetry;
	}
}
