/*
 * Answers both AdminChecker questions by calling the same-named static no-argument methods of
 * com.install4j.api.Util through reflection. It looks the class up by name on each call, so
 * nothing links against that library at compile time. Every failure along the way is logged as an
 * error and turns into false: a missing class or method, an exception thrown, no access, or a
 * non-Boolean result.
 */
package ch.hin.cs.client.upgrade;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Checks for Windows administrator access by calling
 * {@link com.install4j.api.Util}.
 *
 */
public final class Install4jAdminChecker implements AdminChecker {

	private static final Logger log = Logger.getLogger(AdminChecker.class);

	@Override
	public boolean hasFullAdminRights() {
		Class<?> utilClass = loadUtilClass();
		if (utilClass == null) {
			return false;
		}
		Boolean result = invokeBooleanMethod(utilClass, "hasFullAdminRights");
		if (result != null) {
			return result;
		}
		return false;
	}

	@Override
	public boolean isAdminGroup() {
		Class<?> utilClass = loadUtilClass();
		if (utilClass == null) {
			return false;
		}
		Boolean result = invokeBooleanMethod(utilClass, "isAdminGroup");
		if (result != null) {
			return result;
		}
		return false;
	}

	private static Class<?> loadUtilClass() {
		try {
			// A ClassNotFoundException here, as when the install4j runtime is not on the
			// classpath, makes both checks return false.
			return Class.forName("com.install4j.api.Util");
		} catch (ClassNotFoundException e) {
			log.error("Class com.install4j.api.Util not found", e);
			return null;
		}
	}

	private static Boolean invokeBooleanMethod(Class<?> utilClass,
	        String methodName) {
		Method method;
		try {
			method = utilClass.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			log.error(MessageFormat.format("Method {0} not found", methodName),
			        e);
			return null;
		}
		Object value;
		try {
			// A null receiver invokes the method as static.
			value = method.invoke(null);
		} catch (InvocationTargetException e) {
			log.error(MessageFormat.format(
			        "The method {0} has thrown an exception", methodName), e);
			return null;
		} catch (IllegalAccessException e) {
			log.error(MessageFormat.format(
			        "Cannot access the method {0}", methodName), e);
			return null;
		}
		// Also catches a null return, since null is not an instance of Boolean.
		if (!(value instanceof Boolean)) {
			log.error(MessageFormat.format(
			        "The method {0} has returned a wrong type: {1}", methodName,
			        value));
			return null;
		}
		return (Boolean) value;
	}

}
