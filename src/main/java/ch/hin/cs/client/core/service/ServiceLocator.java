package ch.hin.cs.client.core.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Global registry of the client's services. A service is found by the exact class it was
 * registered under, or by that class plus a name.
 */
public final class ServiceLocator {

	private static final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();
	private static final Map<Class<?>, Map<String, Object>> namedServices = new ConcurrentHashMap<Class<?>, Map<String, Object>>();

	private ServiceLocator() {
	}

	/**
	 * Registers the service under the given class. A former service of that class is replaced.
	 */
	public static void register(Class<?> type, Object service) {
		services.put(type, service);
	}

	/**
	 * Registers the service under the given class and name.
	 */
	public static void register(Class<?> type, String name, Object service) {
		namedServices.computeIfAbsent(type, key -> new ConcurrentHashMap<String, Object>()).put(name, service);
	}

	/**
	 * Returns the service registered under exactly this class, or null if there is none.
	 */
	public static <T> T getService(Class<T> type) {
		return type.cast(services.get(type));
	}

	/**
	 * Returns the service registered under exactly this class and name, or null if there is none.
	 */
	public static <T> T getNamedService(Class<T> type, String name) {
		Map<String, Object> named = namedServices.get(type);
		return named == null ? null : type.cast(named.get(name));
	}
}
