package ch.hin.cs.client.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The components that are started together, in the order they were added.
 */
public class ComponentGroup {

	private final List<Component> components = new ArrayList<Component>();

	public void add(Component component) {
		components.add(component);
	}

	List<Component> getComponents() {
		return components;
	}
}
