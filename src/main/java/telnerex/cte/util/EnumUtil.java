package telnerex.cte.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of enum constants and bundle keys. An enum's texts are in the MessageBundle of its package,
 * under the key "SimpleName.CONSTANT" (the convention CVTableModel also uses for column names).
 */
public class EnumUtil {

	public static String getI18n(Enum e) {
		Class<?> c = e.getDeclaringClass();
		try {
			return getLocaleString(c.getSimpleName() + "." + e.name(), c.getPackage().getName() + ".MessageBundle");
		} catch (MissingResourceException ex) {
			return e.toString();
		}
	}

	/**
	 * The text of a key in the named bundle, for the logged-in locale. Throws
	 * MissingResourceException when the bundle or the key is absent.
	 */
	public static String getLocaleString(String key, String bundleName) {
		return ResourceBundle.getBundle(bundleName, RuntimeContext.instance().getLoggedInLocale()).getString(key);
	}
}
