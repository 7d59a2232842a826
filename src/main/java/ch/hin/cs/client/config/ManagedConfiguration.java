/*
 * Adds per-key queries on whether a setting may be overridden or edited.
 */
package ch.hin.cs.client.config;

public interface ManagedConfiguration extends Configuration {

	boolean isOverridable(String key);

	boolean isEditable(String key);

}
