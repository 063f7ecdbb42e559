package drarania.util.messages;

import java.util.Locale;

/**
 * Every place that needs locale-sensitive text should ask for it here!
 */
public final class Localizer {
	
	private LocaleBundles bundles;
	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static Localizer instance;
	
	private Localizer(Locale locale){
		bundles = new LocaleBundles(locale);
	}
	
	public final LocaleBundles getBundles() {
		return bundles;
	}
	
	/**
	 * Initialize the localizer to produce text strings from a locale-dependent set of resource bundles.
	 * 
	 * @param lang the locale to use, e.g. <tt>Locale.ENGLISH</tt>.  If <tt>lang</tt> is <tt>null</tt>,
	 * then the system default locale will be selected.
	 */
	public static Localizer init(Locale lang) {
		// Each call replaces the instance; callers holding the old one keep its bundles.
		instance = new Localizer(lang);
		return instance;
	}

	public static Localizer getInstance() {
		return instance;
	}
	
	public final String getError(String key, Object... params) {
		return bundles.getError(key, params);
	}
	
}
