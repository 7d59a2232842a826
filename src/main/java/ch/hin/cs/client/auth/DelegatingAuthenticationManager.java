/*
 * Forwards every Authenticator call to an inner authenticator that can be swapped at runtime,
 * while keeping its own lists of status and passphrase listeners. Two fixed delegate listeners are
 * registered on whichever inner authenticator is current and relay its events to those lists, so
 * subscribers stay registered across swaps. setAuthenticationManager must be called before any
 * forwarding method, since the inner reference starts out null.
 */
package ch.hin.cs.client.auth;

import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DelegatingAuthenticationManager implements Authenticator {

	private Authenticator authManager;
	
	/**
	 * Copy-on-write lists let the delegates iterate a snapshot while listeners are added or
	 * removed concurrently.
	 */
	private final Collection<AuthenticationListener> statusListeners =
			new CopyOnWriteArrayList<Authenticator.AuthenticationListener>();

	private final List<PassphraseListener> passphraseListeners =
			new CopyOnWriteArrayList<PassphraseListener>();
	
	private final AuthenticationListener statusListenerDelegate = new AuthenticationListener() {
		@Override
		public void authenticationStatusChanged(boolean authenticated, AuthenticationTrigger trigger) {
			for(AuthenticationListener l: statusListeners) {
				l.authenticationStatusChanged(authenticated, trigger);
			}
		}
	};

	private final PassphraseListener passphraseListenerDelegate = new PassphraseListener() {
		@Override
		public void onCorrectPassphrase(PassphraseResult e) {
			for(PassphraseListener l: passphraseListeners) {
				l.onCorrectPassphrase(e);
			}
		}
	};
	
	
	public DelegatingAuthenticationManager() {
		super();
	}
	
	/**
	 * Unhooks the delegates from the previous inner authenticator so its events stop reaching the
	 * listeners, then hooks them to the new one; the argument must not be null.
	 */
	public void setAuthenticationManager(Authenticator authManager) {
		
		if(this.authManager != null) {
			this.authManager.removeAuthenticationListener(statusListenerDelegate);
			this.authManager.removePassphraseListener(passphraseListenerDelegate);
		}

		this.authManager = authManager;
		this.authManager.addAuthenticationListener(statusListenerDelegate);
		this.authManager.addPassphraseListener(passphraseListenerDelegate);
		
	}

	/**
	 * Listeners go into the local list, not the inner authenticator, so they survive a later
	 * setAuthenticationManager.
	 */
	@Override
	public void addAuthenticationListener(AuthenticationListener listener) {
		statusListeners.add(listener);
	}

	@Override
	public void authenticateAsync() {
		authManager.authenticateAsync();
	}

	@Override
	public void forceAuthenticate(String login, char[] password,
			String keyStorePath) throws ForcedAuthenticationException {
		authManager.forceAuthenticate(login, password, keyStorePath);
	}

	@Override
	public void logout() {
		authManager.logout();
	}

	@Override
	public boolean isAuthenticated() {
		return authManager.isAuthenticated();
	}

	@Override
	public void removeAuthenticationListener(AuthenticationListener listener) {
		statusListeners.remove(listener);
	}

	@Override
	public X509Certificate getCertificate() {
		return authManager.getCertificate();
	}

	@Override
	public void addPassphraseListener(PassphraseListener passphraseListener) {
		passphraseListeners.add(passphraseListener);
	}

	@Override
	public void removePassphraseListener(PassphraseListener passphraseListener) {
		passphraseListeners.remove(passphraseListener);
	}
}
