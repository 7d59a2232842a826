/*
 * Looks up localized strings from one resource bundle held in a static instance, and formats them
 * with MessageFormat for the current locale, which starts as German. setLocale replaces that
 * instance, so later static calls read the new bundle.
 */
package ch.hin.cs.client.ui.i18n;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class Messages {

	private static Locale locale = Locale.GERMAN;
	private static Messages instance = new Messages("ch.hin.cs.client.ui.i18n.I18NMessages", locale);

	public static void setLocale(Locale l) {
		locale = l;
		instance = new Messages("ch.hin.cs.client.ui.i18n.I18NMessages", locale);
	}

	private ResourceBundle bundle;

	Messages(String bundleName, Locale locale) {
		this.bundle = ResourceBundle.getBundle(bundleName, locale);
	}

	public String lookup(String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key between exclamation marks instead of throwing; for
			// example, key title gives !title!.
			return '!' + key + '!';
		}
	}

	public String format(String key, Object... arguments) {
		MessageFormat formatter = new MessageFormat("");
		formatter.setLocale(locale);
		// Single quotes are doubled before parsing, so a text like don't becomes don''t and
		// formats back to don't, while placeholders such as {0} are still filled.
		formatter.applyPattern(escapeQuotes(lookup(key)));
		return formatter.format(arguments);
	}

	private String escapeQuotes(String string) {
		/**
		 * Double the single quotes for MessageFormat
		 */
		return string.replaceAll("'", "''");
	}

	public static String getMessage(String key) {
		return instance.lookup(key);
	}

	public static String getMessage(String key, Object... arguments) {
		return instance.format(key, arguments);
	}

	public static String formatMessage(String key, Object... arguments) {
		return instance.format(key, arguments);
	}

	public static Locale getLocale() {
		return locale;
	}

	public static String getLanguage() {
		return locale.getLanguage();
	}
}
