/*
 * Logs the user out once a configured session length has passed after authentication. While
 * started, the job listens to the authenticator: a successful authentication schedules a one-shot
 * timer task that calls logout, and a logout cancels it. start cannot be called twice without an
 * intervening stop, and restart keeps the original session start so only the remaining time is
 * scheduled.
 */
package ch.hin.cs.client.auth;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import ch.hin.cs.client.config.Configuration;
import ch.hin.cs.client.core.service.Component;

import org.apache.log4j.Logger;

public class SessionTimeoutJob implements Component, Authenticator.AuthenticationListener {

	private static final Logger logger = Logger.getLogger(SessionTimeoutJob.class);
			
	private Authenticator authManager;
	private Configuration configuration;
	private Timer timer;
	private Calendar sessionStart;
	private String name;
	

	private class SessionTimeoutTask extends TimerTask {

		@Override
		public void run() {
			
			// Logout when the session has timed out.
			authManager.logout();
		}
	}

	
	private boolean timeoutActive = false;
	
	
	public SessionTimeoutJob(String name, Configuration configuration, Authenticator authManager) {
		
		if(configuration == null) {
			throw new IllegalArgumentException("The Configuration must not be 'null'!");
		}
		if(authManager == null)  {
			throw new IllegalArgumentException("The AuthenticationManager must not be 'null'!");
		}
		this.name = name;
		this.configuration = configuration;
		this.authManager = authManager;
	}
	
	@Override
	public void authenticationStatusChanged(boolean authenticated, Authenticator.AuthenticationTrigger trigger) {
		
		if(authenticated) {
			scheduleTimeout(getSessionTimeout());
		} else {
			cancelTimeout();
		}		
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public void restart() {
		
		// Captured first, because stop clears sessionStart.
		Calendar relativeToTime = sessionStart;
		stop();
		start();
		if (relativeToTime != null) {
			long elapsedTime = System.currentTimeMillis() - relativeToTime.getTimeInMillis();
			long timeout = getSessionTimeout();
			// Example: with a timeout of 600000 ms and 700000 ms elapsed, logout runs at once;
			// with 200000 ms elapsed, 400000 ms remain. A timeout of zero or less yields a
			// non-positive remainder, which scheduleTimeout ignores.
			if (timeout > 0 && elapsedTime > timeout) {
				authManager.logout();
			} else {
				long remainingTime = timeout - elapsedTime;
				scheduleTimeout(remainingTime);
				// scheduleTimeout set sessionStart to now; restoring the captured value makes
				// later restarts measure from the real session start. It stays null when nothing
				// was scheduled.
				if (sessionStart != null) {
					sessionStart = relativeToTime;
				}
			}
		}
	}

	@Override
	public void start() {
		
		if(timeoutActive) {
			throw new IllegalStateException("The SessionTimeoutJob is already started!");
		}
		
		authManager.addAuthenticationListener(this);
		this.timeoutActive = true;
		if(authManager.isAuthenticated()) {
			scheduleTimeout(getSessionTimeout());
		}		
	}

	@Override
	public void stop() {
		
		cancelTimeout();
		authManager.removeAuthenticationListener(this);
		this.timeoutActive = false;
	}

	private Timer createTimer() {
		
		return new Timer("Session Timeout Timer", true);
	}
	
	private long getSessionTimeout() {
		
		return configuration.getInt("session.timeout");
	}
	
	private void scheduleTimeout(long timeout) {
		
		// A non-positive timeout disables the timer. Each scheduling uses a new daemon timer,
		// because a cancelled Timer cannot accept further tasks.
		if(timeout > 0) {
			logger.info("Start session timeout.");
			
			if(timer != null) {
				timer.cancel();
			}
			timer = createTimer();
			timer.schedule(new SessionTimeoutTask(), timeout);
			
			sessionStart = Calendar.getInstance();
		}
	}
	
	private void cancelTimeout() {
		
		if(timer != null) {
			logger.info("Stop session timeout.");
			timer.cancel();
		}
		this.sessionStart = null;
	}
}
