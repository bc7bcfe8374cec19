/*
 * Caches ResourceBundles for one base name, keyed by Locale. Each bundle is loaded on the first
 * request for its locale and served from the map afterwards. getText reads a key from the bundle
 * for the given locale.
 */
package telnerex.cte.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceBundleManager {

    /**
     * With the no-argument constructor this stays null, and ResourceBundle.getBundle then throws
     * NullPointerException.
     */
    private String resourceName = null;

    // HashMap for storing once used Resources
    HashMap resources = new HashMap(8);

    public ResourceBundleManager() {
    }

    public ResourceBundleManager(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    public synchronized ResourceBundle getResourceBundle(Locale locale)
            throws MissingResourceException {
        java.util.ResourceBundle bundle = (java.util.ResourceBundle) resources.get(locale);

        if (bundle == null) {
            synchronized (this) {
                bundle = (java.util.ResourceBundle) resources.get(locale);

                if (bundle == null) {
                    // getBundle throws MissingResourceException when no bundle is found, and the
                    // exception passes to the caller with nothing cached.
                    bundle = java.util.ResourceBundle.getBundle(resourceName, locale);
                    if (bundle == null) {
                        bundle = java.util.ResourceBundle.getBundle(resourceName); //default bundle
                    }

                    // The entry is keyed by the requested locale, even when getBundle fell back to
                    // a parent or default locale.
                    resources.put(locale, bundle);
                }

            }
        }

        return bundle;
    }

    public String getText(Locale locale, String s)
            throws MissingResourceException {
        // The key is read from the bundle cached for the given locale.
        return getResourceBundle(locale).getString(s);
        
    }

}
