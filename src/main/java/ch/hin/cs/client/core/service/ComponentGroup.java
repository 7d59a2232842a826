package ch.hin.cs.client.core.service;

import java.util.ArrayList;
import java.util.List;

/**
 * The components that are started together, in the order they were added.
 */
public class ComponentGroup {

	private final List<Component2> components = new ArrayList<Component2>();

	public void add(Component2 component) {
		components.add(component);
	}

	List<Component2> getComponents() {
		return components;
	}
}
