package drarania.util.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Localized label values for various parts of the UI.
 */
public final class LocaleBundles {

	private BundleHolder holder = new BundleHolder();
	
	/**
	 * Loads locale bundles into memory for quick access.
	 * 
	 * @param locale A <tt>Locale</tt> to load up labels for.
	 */
	public LocaleBundles(Locale locale) {
		// A null locale falls back to the JVM default.
		if (locale == null)
			locale = Locale.getDefault();
		
		// getBundle throws MissingResourceException when a base bundle is missing, so construction
		// fails rather than leaving a bundle null.
		holder.menuBundle = ResourceBundle.getBundle("Menu", locale);
		holder.trayMenuBundle = ResourceBundle.getBundle("TrayMenu", locale);
		holder.messageBundle = ResourceBundle.getBundle("Messages", locale);
		holder.errorBundle = ResourceBundle.getBundle("Errors", locale);
	}
	
	/**
	 * An unknown key comes back as the key itself instead of throwing. Varargs with no arguments
	 * pass an empty array, not null, so the text always goes through MessageFormat: "Hi {0}" with
	 * "x" gives "Hi x", and a single quote acts as a quote character.
	 */
	private static String lookup(ResourceBundle bundle, String key, Object... params) {
		if (!bundle.containsKey(key)) {
			return key;
		}
		
		String message = bundle.getString(key);
		if (message != null) {
			if (params != null) {
				message = MessageFormat.format(message, params);
			}
		} else {
			message = key;
		}

		return message;
	}

	/**
	 * Get window menu text.
	 */
	public final String getMenu(String key, Object... params) {
		return lookup(holder.menuBundle, key, params);
	}
	
	/**
	 * Get system tray menu text.
	 */
	public final String getTrayMenu(String key, Object... params) {
		return lookup(holder.trayMenuBundle, key, params);
	}
	
	/**
	 * Get message text for use in tooltips or other messages.
	 */
	public final String getMessage(String key, Object... params) {
		return lookup(holder.messageBundle, key, params);
	}
	
	/**
	 * Get text for error messages.
	 */
	public final String getError(String key, Object... params) {
		return lookup(holder.errorBundle, key, params);
	}
}
