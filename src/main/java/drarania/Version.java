/*
 * Supplies the client version string. A value set by setOverrideVersion, which --fake-version
 * feeds, is returned when present; otherwise the built-in default is used.
 */
package drarania;

public final class Version extends ConnectivityUrls {

	private static String overrideVersion = null;
	
	public static void setOverrideVersion(String overrideVersion) {
		Version.overrideVersion = overrideVersion;
	}
	
	public static String getVersion() {
		if (overrideVersion != null)
			return overrideVersion;
		return getDefaultVersion();
	}
	
	public static String getDefaultVersion() {
		return "2.9.10";
	}
	
	/**
	 * True exactly when getVersion returns the override rather than the default.
	 */
	public static boolean isVersionOverridden() {
		if (overrideVersion != null)
			return true;
		return false;
	}
}
