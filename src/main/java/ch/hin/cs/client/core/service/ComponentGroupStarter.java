package ch.hin.cs.client.core.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Starts the components of a group in order and stops them in reverse order. A component that
 * fails is reported through the notifier; the others go on.
 */
public class ComponentGroupStarter implements Component {

	private static final Logger logger = Logger.getLogger(ComponentGroupStarter.class);

	private final ComponentGroup group;
	private final Notifier notifier;

	public ComponentGroupStarter(ComponentGroup group, Notifier notifier) {
		this.group = group;
		this.notifier = notifier;
	}

	@Override
	public String getName() {
		return "ComponentGroup";
	}

	/**
	 * Throws the first failure once every component has been tried.
	 */
	@Override
	public void start() throws ComponentException {
		ComponentException failure = null;
		for (Component component : group.getComponents()) {
			try {
				logger.debug("Starting component " + component.getName());
				component.start();
			} catch (ComponentException ex) {
				failure = report("Could not start component " + component.getName(), ex, failure);
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	public void stop() throws ComponentException {
		ComponentException failure = null;
		List<Component> components = new ArrayList<Component>(group.getComponents());
		Collections.reverse(components);
		for (Component component : components) {
			try {
				logger.debug("Stopping component " + component.getName());
				component.stop();
			} catch (ComponentException ex) {
				failure = report("Could not stop component " + component.getName(), ex, failure);
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	@Override
	public void restart() throws ComponentException {
		try {
			stop();
		} finally {
			start();
		}
	}

	private ComponentException report(String message, ComponentException ex, ComponentException failure) {
		logger.error(message, ex);
		notifier.showError(message, ex);
		return failure == null ? new ComponentException(message, ex) : failure;
	}
}
