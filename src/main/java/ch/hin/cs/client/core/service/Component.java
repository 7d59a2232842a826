package ch.hin.cs.client.core.service;

/**
 * A part of the client that is started and stopped as a whole.
 */
public interface Component {

	String getName();

	void start() throws ComponentException;

	void stop() throws ComponentException;

	void restart() throws ComponentException;
}
