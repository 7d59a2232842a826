package ch.hin.cs.client.core.service;

/**
 * Start step for the notifier. The notifiers need no preparation, so start does nothing.
 */
public class NotifierStarter {

	public NotifierStarter(Notifier notifier) {
	}

	public void start() {
		// nothing to prepare for the notifier
	}
}
